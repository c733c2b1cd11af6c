/*
 * Checks the specification mergers, which combine a reference and an old specification into a
 * result prepared with the same types, together with the JAXB merge rules reader and the MergeOp
 * label lookup. Instances are given as rows of Name, Description and Range Max and compared as
 * "Name|Description|Max" strings, alongside the lines of a shared MergeDifferenceLogger. Without
 * rules, two differing values are joined as "ref||old". A column with a rule takes the rule's
 * outcome and logs no difference.
 */
package research.ch.cern.unicos.core.extended.bo.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.bo.merge.logger.MergeDifferenceLogger;
import research.ch.cern.unicos.core.extended.model.MergeConfig.MergeOp;
import research.ch.cern.unicos.core.extended.persistence.UABDAOException;
import research.ch.cern.unicos.core.extended.persistence.impl.JAXBMergeRulesDAO;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.specs.SpecDeviceType;
import research.ch.cern.unicos.utilities.specs.Specification;

class SpecsMergeTest {

  private static final String NAME = "DeviceIdentification:Name";
  private static final String DESCRIPTION = "DeviceDocumentation:Description";
  private static final String MAX = "FEDeviceParameters:Range Max";

  @TempDir
  Path dir;

  /**
   * In the difference lines the reference side is named REFERENCE and the old side REVERSED.
   */
  private final Specification ref = new Specification();
  private final Specification old = new Specification();
  private final Specification result = new Specification();
  private final MergeDifferenceLogger differences = new MergeDifferenceLogger();

  /**
   * Declares the three attributes in this order, because setData fills the values by position.
   */
  private static SpecDeviceType type(Specification spec, String name) {
    return spec.addDeviceType(name).addAttribute(NAME, "STRING").addAttribute(DESCRIPTION, "STRING")
        .addAttribute(MAX, "FLOAT32");
  }

  private static void add(IDeviceType type, String... values) {
    type.newDeviceInstance().setData(Arrays.asList(values));
  }

  private static List<String> rows(IDeviceType type) {
    return type.getAllDeviceTypeInstances().stream()
        .map(i -> i.getAttributeData(NAME) + "|" + i.getAttributeData(DESCRIPTION) + "|" + i.getAttributeData(MAX))
        .collect(Collectors.toList());
  }

  /**
   * Writes a rules file for resource package CPC 1.0 with a single AI row made of the given col
   * elements, and returns its path.
   */
  private String rules(String cols) throws Exception {
    File file = dir.resolve("rules.xml").toFile();
    Files.writeString(file.toPath(), "<MergeRulesDTO><resourcepackage><name>CPC</name><version>1.0</version>"
        + "</resourcepackage><devicetype><name>AI</name><data><row>" + cols + "</row></data></devicetype>"
        + "</MergeRulesDTO>");
    return file.getPath();
  }

  /**
   * Every merger in these tests reports to the same logger, so getDifferences collects all the
   * lines of a run.
   */
  private <T extends SpecsMerger> T merger(T merger, boolean skipEmptyValues) {
    merger.setMergeDifferenceLogger(differences);
    merger.setSkipEmptyValues(skipEmptyValues);
    return merger;
  }

  /**
   * T1 is in both specifications: its descriptions are joined, while Max 10 against 10.0 stays 10
   * and logs no VALUE line. T2, T3 and the DO type that only old has are copied, giving 4 added
   * instances. The spec changes come from old, and ref still holds T1 and T2 in their order.
   */
  @Test
  void unionMergesCommonInstancesAndCopiesTheOthers() throws Exception {
    add(type(ref, "AI"), "T1", "ref", "10");
    add(ref.getDeviceType("AI"), "T2", "only ref", "1");
    add(type(old, "AI"), "T1", "old", "10.0");
    add(old.getDeviceType("AI"), "T3", "only old", "3");
    add(type(old, "DO"), "D1", "old type", "");
    type(result, "AI");
    type(result, "DO");
    old.addSpecChange(new Specification.SpecChange("v1"));

    int added = merger(new SpecsUnionMerger(new SpecsBO(), ref, old), false).merge(result);

    assertEquals(4, added);
    assertEquals(List.of("T1|ref||old|10", "T2|only ref|1", "T3|only old|3"), rows(result.getDeviceType("AI")));
    assertEquals(List.of("D1|old type|"), rows(result.getDeviceType("DO")));
    assertEquals(old.getSpecChanges(), result.getSpecChanges());
    assertEquals(List.of("VALUE AI T1 DeviceDocumentation:Description: 'ref' / 'old' -> 'ref||old'",
        "MISSING_INSTANCE AI T2 only in REFERENCE", "MISSING_INSTANCE AI T3 only in REVERSED",
        "MISSING_INSTANCE DO D1 only in REVERSED"), differences.getDifferences());
    assertEquals(List.of("T1", "T2"), rows(ref.getDeviceType("AI")).stream().map(r -> r.split("\\|")[0])
        .collect(Collectors.toList()));
  }

  /**
   * Without skipping, an empty side still joins: "" with "old" gives "||old", and "5" with ""
   * gives "5||". With skipping, the filled side wins: old, 5.
   */
  @Test
  void emptyValuesAreJoinedUnlessSkipped() throws Exception {
    add(type(ref, "AI"), "T1", "", "5");
    add(type(old, "AI"), "T1", "old", "");
    type(result, "AI");
    merger(new SpecsUnionMerger(new SpecsBO(), ref, old), false).merge(result);
    assertEquals(List.of("T1|||old|5||"), rows(result.getDeviceType("AI")));

    Specification skipped = new Specification();
    type(skipped, "AI");
    merger(new SpecsUnionMerger(new SpecsBO(), ref, old), true).merge(skipped);
    assertEquals(List.of("T1|old|5"), rows(skipped.getDeviceType("AI")));
  }

  /**
   * The Description rule "old" takes the old value for every instance. The Max rule takes old 1
   * for T1, whose reference is empty, and the reference value 20 for T2. No differences are
   * logged.
   */
  @Test
  void rulesDecideTheirAttributes() throws Exception {
    add(type(ref, "AI"), "T1", "ref", "");
    add(ref.getDeviceType("AI"), "T2", "ref", "20");
    add(type(old, "AI"), "T1", "old", "1");
    add(old.getDeviceType("AI"), "T2", "old", "2");
    type(result, "AI");
    SpecsMerger merger = new SpecsUnionMerger(new SpecsBO(), ref, old);
    merger.setMergeRules(new JAXBMergeRulesDAO().getMergeRules(rules("<col name=\"" + DESCRIPTION
        + "\">old</col><col name=\"" + MAX + "\">IF EMPTY(REF) THEN OLD ELSE REF</col>")));
    merger(merger, false).merge(result);

    assertEquals(List.of("T1|old|1", "T2|old|20"), rows(result.getDeviceType("AI")));
    assertEquals(List.of(), differences.getDifferences());
  }

  /**
   * An empty row still parses with its device type name. A missing file and a truncated file both
   * raise UABDAOException. A rule without an ELSE branch is accepted by the reader but makes merge
   * throw IllegalArgumentException.
   */
  @Test
  void rulesFileErrors() throws Exception {
    JAXBMergeRulesDAO dao = new JAXBMergeRulesDAO();
    assertEquals("AI", dao.getMergeRules(rules("")).getDeviceTypes().get(0).getName());
    assertThrows(UABDAOException.class, () -> dao.getMergeRules(dir.resolve("missing.xml").toString()));
    Files.writeString(dir.resolve("bad.xml"), "<MergeRulesDTO><devicetype>");
    assertThrows(UABDAOException.class, () -> dao.getMergeRules(dir.resolve("bad.xml").toString()));

    add(type(ref, "AI"), "T1", "ref", "1");
    add(type(old, "AI"), "T1", "old", "1");
    type(result, "AI");
    SpecsMerger merger = new SpecsUnionMerger(new SpecsBO(), ref, old);
    merger.setMergeRules(dao.getMergeRules(rules("<col name=\"" + MAX + "\">IF EMPTY(REF) THEN OLD</col>")));
    assertThrows(IllegalArgumentException.class, () -> merger(merger, false).merge(result));
  }

  /**
   * Extra configuration rows are left out by default, leaving 0 instances. Once enabled, the rows
   * are matched by Name: Site becomes "A||B" and Owner is copied as "C".
   */
  @Test
  void extraConfigurationIsMergedWhenEnabled() throws Exception {
    for (Specification spec : List.of(ref, old, result)) {
      spec.addExtraConfiguration("Configuration").addAttribute(NAME, "STRING").addAttribute("Value", "STRING");
    }
    add(ref.getExtraConfiguration("Configuration"), "Site", "A");
    add(old.getExtraConfiguration("Configuration"), "Site", "B");
    add(old.getExtraConfiguration("Configuration"), "Owner", "C");
    SpecsMerger merger = merger(new SpecsUnionMerger(new SpecsBO(), ref, old), false);
    merger.merge(result);
    assertEquals(0, result.getExtraConfiguration("Configuration").getAllDeviceTypeInstances().size());

    merger.setProcessExtraConfiguration(true);
    merger.merge(result);
    assertEquals(List.of("A||B", "C"), result.getExtraConfiguration("Configuration").getAllDeviceTypeInstances()
        .stream().map(i -> i.getAttributeData("Value")).collect(Collectors.toList()));
  }

  /**
   * T1 matches by name but sits at position 1 in ref and 3 in old, which gives an INDEX line.
   * Spare SP1, second in ref, takes the name T5 of the old instance at the same position and joins
   * its description. SP2 and T9 have no match. T0, found only in old, comes last in the result.
   */
  @Test
  void aliasMergeMatchesRenamedSparesByPosition() throws Exception {
    add(type(ref, "AI"), "T1", "first", "1");
    add(ref.getDeviceType("AI"), "SP1", "Spare", "2");
    add(ref.getDeviceType("AI"), "SP2", "Spare", "3");
    add(ref.getDeviceType("AI"), "T9", "new", "9");
    add(type(old, "AI"), "T0", "gone", "0");
    add(old.getDeviceType("AI"), "T5", "renamed", "2");
    add(old.getDeviceType("AI"), "T1", "first", "1");
    type(result, "AI");

    merger(new SpecsUnionMergerAlias(new SpecsBO(), ref, old), false).merge(result);

    assertEquals(List.of("T1|first|1", "T5|Spare||renamed|2", "SP2|Spare|3", "T9|new|9", "T0|gone|0"),
        rows(result.getDeviceType("AI")));
    assertEquals(List.of("INDEX AI T1: 1 / 3", "SPARE_RENAME AI DeviceIdentification:Name: 'SP1' -> 'T5'",
        "VALUE AI T5 DeviceDocumentation:Description: 'Spare' / 'renamed' -> 'Spare||renamed'",
        "MISSING_INSTANCE AI SP2 only in REFERENCE", "MISSING_INSTANCE AI T9 only in REFERENCE",
        "MISSING_INSTANCE AI T0 only in REVERSED"),
        differences.getDifferences());
  }

  /**
   * The lookup matches the label text, so the constant name UNION is rejected.
   */
  @Test
  void mergeOperationsAreFoundByLabel() {
    assertEquals(MergeOp.LEFTJOIN, MergeOp.fromString("left join merge (used in GAS)"));
    assertThrows(IllegalArgumentException.class, () -> MergeOp.fromString("UNION"));
  }
}
