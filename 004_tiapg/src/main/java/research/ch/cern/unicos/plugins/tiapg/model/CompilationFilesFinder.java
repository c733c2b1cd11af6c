/*
 * Reads the string list stored under a technical-parameter path of the XML configuration, such as
 * the user compilation sources.
 */
package research.ch.cern.unicos.plugins.tiapg.model;

import java.util.List;

import javax.inject.Named;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

@Named
public class CompilationFilesFinder {

    public List<String> getCompilationFiles(XMLConfigMapper xmlConfig, String path) {

        return xmlConfig.getTechnicalParameterStringList(path);
    }
}
