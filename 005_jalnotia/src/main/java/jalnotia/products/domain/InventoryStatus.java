/*
 * Holds a product's inventory record: location by inventory name, section and shelf, plus stock
 * amount and an alarm limit with its text. Clone makes a field-by-field copy with the id cleared.
 * String fields start empty, amount starts null and the alarm limit starts at 0.
 */
package jalnotia.products.domain;

/**
 * <p>Store inventory status data for a product.</p>
 * 
 */
public class InventoryStatus implements Cloneable{

    public Object clone() throws CloneNotSupportedException {
        InventoryStatus copy = (InventoryStatus)super.clone();
        // Only the id is reset, so the copy has no identifier while every other field keeps the
        // original's value.
        copy.id = null;
        return copy;
    }


    private Long id = null;
    private String inventoryName = new String(); // item name
    private String section = new String(); // item group
    private String shelf = new String(); // item line
    /**
     * An Integer so it can be null, unlike alarmLimit, a primitive that defaults to 0.
     */
    private Integer amount = null; // current stock, item amount
    private int alarmLimit = 0; // when should we scream
    private String alarmText = new String(); // i.e. contact purchasing


    public InventoryStatus(){

    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setInventoryName(String inventoryName) {
        this.inventoryName = inventoryName;
    }

    public String getInventoryName() {
        return inventoryName;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    public void setShelf(String shelf) {
        this.shelf = shelf;
    }

    public String getShelf() {
        return shelf;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAlarmLimit(int alarmLimit) {
        this.alarmLimit = alarmLimit;
    }

    public int getAlarmLimit() {
        return alarmLimit;
    }

    public void setAlarmText(String alarmText) {
        this.alarmText = alarmText;
    }

    public String getAlarmText() {
        return alarmText;
    }
}
