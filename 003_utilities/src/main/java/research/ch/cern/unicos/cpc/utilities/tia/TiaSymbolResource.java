/*
 * One block of the PLC memory map; every field is fixed at construction except the address, which
 * is set afterwards.
 */
package research.ch.cern.unicos.cpc.utilities.tia;

/**
 * A TIA symbol (block) of the PLC memory map: its name, nature (DB, FB...), description, associated
 * symbol, comment and address.
 */
public class TiaSymbolResource {

  private final String name;
  private final String nature;
  private final String description;
  private final String associated;
  private final String comment;
  /**
   * Null until setAddress is called, in which case toString prints "null" in its place.
   */
  private Integer address;

  public TiaSymbolResource(String name, String nature, String description, String associated, String comment) {
    this.name = name;
    this.nature = nature;
    this.description = description;
    this.associated = associated;
    this.comment = comment;
  }

  public String getName() {
    return name;
  }

  public String getNature() {
    return nature;
  }

  public Integer getAddress() {
    return address;
  }

  public void setAddress(Integer address) {
    this.address = address;
  }

  /**
   * For nature DB, address 5, name X, description D, associated A and an empty comment, this gives
   * "DB5 X (D, associated: A)". The comment must not be null.
   */
  @Override
  public String toString() {
    return nature + address + " " + name + " (" + description + ", associated: " + associated + ")"
        + (comment.isEmpty() ? "" : " " + comment);
  }
}
