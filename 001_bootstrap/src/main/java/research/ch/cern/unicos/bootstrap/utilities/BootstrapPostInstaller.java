/*
 * After a bootstrap artifact is installed, componentInstalled extracts its JAR into the UAB home,
 * writes a platform start script from a template, makes bootstrap.sh executable on Linux, and
 * deletes the extracted META-INF directory. The order matters because the template and
 * bootstrap.sh are read from the artifactId-version folder under the home, which only the
 * extraction step fills. Any failure is logged and rethrown as an InstallationException.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.eclipse.aether.artifact.Artifact;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.installer.IComponentInstalledEvent;
import research.ch.cern.unicos.bootstrap.installer.IInstallationListener;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;
import research.ch.cern.unicos.utilities.JarFileExtractor;

@Service
public class BootstrapPostInstaller implements IInstallationListener {
	private static final Logger LOGGER = Logger.getLogger(BootstrapPostInstaller.class.getName());

	/**
	 * Picks start.bat on Windows or start.sh on Linux; any other OS throws before any file is
	 * read, and componentInstalled turns that into an InstallationException.
	 */
	private void writeStartFile(Artifact artifact) throws Exception {
		String fileName;
		if (OSUtils.isWindows()) {
			fileName = "start.bat";
		} else if (OSUtils.isLinux()) {
			fileName = "start.sh";
		} else {
			throw new UnsupportedOperationException(
					"Operating system '" + OSUtils.getOSName() + "' is not supported. Application might not work correctly.");
		}
		LOGGER.info("Writing start file '" + fileName + "'. . .");
		File sourceFile = new File(getArtifactHome(artifact) + "bin" + File.separator + fileName);
		LOGGER.info("Start file source = '" + sourceFile.getAbsolutePath() + "'");
		String data = FileUtils.readFileToString(sourceFile);
		// quoteReplacement keeps backslashes or dollar signs in the home path, as in a Windows
		// path, from being read as group references.
		data = data.replaceAll("\\$INSTALL_PATH", Matcher.quoteReplacement(Bootstrap.getUabHome()));
		data = data.replaceAll("\\$\\{project.artifactId\\}", artifact.getArtifactId());
		data = data.replaceAll("\\$\\{project.version\\}", artifact.getVersion());

		// The result goes to bin directly under the UAB home, not under the artifact folder the
		// template came from.
		File targetFile = new File(Bootstrap.getUabHome() + File.separator + "bin" + File.separator + fileName);
		LOGGER.info("Target start file destination = '" + targetFile.getAbsolutePath() + "'");
		try (FileWriterWithEncoding writer = new FileWriterWithEncoding(targetFile, Charset.forName("UTF-8"))) {
			writer.write(data);
		} finally {
			LOGGER.info("Start file writing finished.");
		}
	}

	/**
	 * Gives bootstrap.sh rwxr-xr-x on Linux; other systems are left unchanged.
	 */
	private void setPermissions(Artifact artifact) throws IOException {
		if (OSUtils.isLinux()) {
			Path bootstrapScript =
					Paths.get(getArtifactHome(artifact) + "bin" + File.separator + "bootstrap.sh");
			Set<PosixFilePermission> perms = new LinkedHashSet<>();
			perms.add(PosixFilePermission.OWNER_WRITE);
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_EXECUTE);
			perms.add(PosixFilePermission.GROUP_READ);
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OTHERS_READ);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);
			Files.setPosixFilePermissions(bootstrapScript, perms);
		}
	}

	/**
	 * Example: home /opt/uab with artifact bootstrap at version 1.2 gives /opt/uab/bootstrap-1.2/,
	 * and the trailing separator lets callers append "bin" directly.
	 */
	private String getArtifactHome(Artifact artifact) {
		return Bootstrap.getUabHome() + File.separator + artifact.getArtifactId() + "-" + artifact.getVersion()
				+ File.separator;
	}

	@Override
	public void installationCompleted() {
		//Installation completed; do nothing
	}

	private void unzipBootstrap(Artifact artifact) throws IOException {
		File file = artifact.getFile();
		LOGGER.info("Extracting JAR = '" + file.getAbsolutePath() + "'");
		JarFile jar = new JarFile(file);
		JarFileExtractor.extract(jar, Bootstrap.getUabHome());
	}

	@Override
	public void componentInstalled(IComponentInstalledEvent e) throws InstallationException {
		try {
			// Must run first, since the next two steps read files that this extraction creates.
			unzipBootstrap(e.getArtifact());
			writeStartFile(e.getArtifact());
			setPermissions(e.getArtifact());
			FileUtils.deleteDirectory(new File(Bootstrap.getUabHome() + File.separator + "META-INF"));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			// Only the message is passed on; the stack trace survives only in the log above.
			throw new InstallationException(ex.getMessage());
		}
	}
}
