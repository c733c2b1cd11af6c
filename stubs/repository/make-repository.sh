#!/usr/bin/env bash
# Stand-in for the remote component repository: makes a Maven-layout repository in the folder given as
# argument (use it as -Duab.repository=file://<folder>), holding:
# - components (group research.ch.cern.unicos.components, listed in the group's maven-metadata.xml):
#   cpc-wizard 1.0.0 1.1.0 1.2.0 (launcher panel and image), cpc-editor 1.0.0 1.0.5 2.0.0,
#   tia-generator 1.0.0 1.1.0 (image), tia-broken 1.0.0 (a broken launcher panel file);
#   each jar runs the stand-in component program (ComponentProgram.java), each POM has a description;
# - a resource package: research.ch.cern.unicos.components.resources:cpc-resources 1.0.0 1.1.0;
# - the bootstrap research.ch.cern.unicos:bootstrap 1.0.0 1.1.0, whose jars hold
#   bootstrap-<version>/bin/start.sh (a template) and bootstrap.sh.
# Nothing is committed in binary form: this script builds the jars and the image with the JDK.
set -euo pipefail
mkdir -p "$1"
repo=$(cd "$1" && pwd)
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

javac -d "$work/program" "$here/ComponentProgram.java"
java "$here/Icon.java" "$work/image.png"

checksum() { sha1sum "$1" | cut -d' ' -f1 > "$1.sha1"; }

# publish <group> <artifact> <version> <description> <jar tool arguments>...
publish() {
  local dir="$repo/${1//.//}/$2/$3"
  mkdir -p "$dir"
  printf '<project xmlns="http://maven.apache.org/POM/4.0.0">\n  <modelVersion>4.0.0</modelVersion>\n  <groupId>%s</groupId>\n  <artifactId>%s</artifactId>\n  <version>%s</version>\n  <description>%s</description>\n</project>\n' \
    "$1" "$2" "$3" "$4" > "$dir/$2-$3.pom"
  jar --create --file "$dir/$2-$3.jar" "${@:5}"
  checksum "$dir/$2-$3.pom"
  checksum "$dir/$2-$3.jar"
}

# metadata <group> <artifact> <version>...: the artifact's version list
metadata() {
  local group=$1 artifact=$2 file
  shift 2
  file="$repo/${group//.//}/$artifact/maven-metadata.xml"
  {
    printf '<metadata>\n  <groupId>%s</groupId>\n  <artifactId>%s</artifactId>\n  <versioning>\n' "$group" "$artifact"
    printf '    <latest>%s</latest>\n    <release>%s</release>\n    <versions>\n' "${!#}" "${!#}"
    for version in "$@"; do printf '      <version>%s</version>\n' "$version"; done
    printf '    </versions>\n    <lastUpdated>20260101000000</lastUpdated>\n  </versioning>\n</metadata>\n'
  } > "$file"
  checksum "$file"
}

# group <group> <artifact>...: the group's artifact list
group() {
  local group=$1 file
  shift
  file="$repo/${group//.//}/maven-metadata.xml"
  mkdir -p "$(dirname "$file")"
  {
    printf '<metadata>\n  <plugins>\n'
    for artifact in "$@"; do printf '    <plugin><name>%s</name><prefix>%s</prefix><artifactId>%s</artifactId></plugin>\n' "$artifact" "$artifact" "$artifact"; done
    printf '  </plugins>\n</metadata>\n'
  } > "$file"
  checksum "$file"
}

launcher() { # <folder> <header> : a launcher panel with the image
  mkdir -p "$1/launcher"
  cp "$work/image.png" "$1/launcher/image.png"
  cat > "$1/launcher/launcherPanel.xml" <<PANEL
<?xml version="1.0" encoding="UTF-8"?>
<beans xmlns="http://www.springframework.org/schema/beans" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd">
  <bean id="launcherPanelDescriptor" class="research.ch.cern.unicos.wizard.components.PanelDescriptor">
    <property name="headerDesc" value="$2"/>
    <property name="components">
      <map>
        <entry key="-Daction" value=""/>
        <entry key="application" value="MyApplication"/>
        <entry key="plc" value="PLC1"/>
      </map>
    </property>
  </bean>
</beans>
PANEL
}

components=research.ch.cern.unicos.components
program="--main-class ComponentProgram -C $work/program ."
for version in 1.0.0 1.1.0 1.2.0; do
  launcher "$work/cpc-wizard-$version" "CPC wizard $version: the application to open"
  publish $components cpc-wizard $version "CPC wizard $version: creates and edits UNICOS CPC applications." $program -C "$work/cpc-wizard-$version" .
done
metadata $components cpc-wizard 1.0.0 1.1.0 1.2.0
for version in 1.0.0 1.0.5 2.0.0; do
  publish $components cpc-editor $version "CPC editor $version: edits specification files." $program
done
metadata $components cpc-editor 1.0.0 1.0.5 2.0.0
mkdir -p "$work/tia-generator/launcher" && cp "$work/image.png" "$work/tia-generator/launcher/image.png"
for version in 1.0.0 1.1.0; do
  publish $components tia-generator $version "TIA generator $version: generates TIA Portal projects." $program -C "$work/tia-generator" .
done
metadata $components tia-generator 1.0.0 1.1.0
mkdir -p "$work/tia-broken/launcher" && echo '<beans><bean id="launcherPanelDescriptor"' > "$work/tia-broken/launcher/launcherPanel.xml"
publish $components tia-broken 1.0.0 "A component whose launcher panel file is broken." $program -C "$work/tia-broken" .
metadata $components tia-broken 1.0.0
group $components cpc-wizard cpc-editor tia-generator tia-broken

for version in 1.0.0 1.1.0; do
  publish $components.resources cpc-resources $version "CPC resource package $version." -C "$work/program" .
done
metadata $components.resources cpc-resources 1.0.0 1.1.0
group $components.resources cpc-resources

for version in 1.0.0 1.1.0; do
  home="$work/bootstrap-home-$version"
  mkdir -p "$home/bin" "$home/bootstrap-$version/bin"
  printf '#!/bin/sh\n# Starts ${project.artifactId} ${project.version} installed in $INSTALL_PATH\nexec "$INSTALL_PATH/${project.artifactId}-${project.version}/bin/bootstrap.sh" "$@"\n' \
    > "$home/bootstrap-$version/bin/start.sh"
  printf '#!/bin/sh\necho "Bootstrap %s stand-in: started from $(dirname "$0")"\n' "$version" > "$home/bootstrap-$version/bin/bootstrap.sh"
  publish research.ch.cern.unicos bootstrap $version "The bootstrap $version." -C "$home" .
done
metadata research.ch.cern.unicos bootstrap 1.0.0 1.1.0
echo "Stand-in component repository made in $repo"
