/*
 * Holds one batch from an export iterator: the marshalled XML, how many records it covers, and an
 * optional update-log id.
 */
package jalnotia.openinterface;

public class ExportResult {

    private String xml;
    private int resultSize;
    private Long lastUpdateLogId;

    public ExportResult(String xml, int resultSize, Long lastUpdateLogId) {
        this.xml = xml;
        this.resultSize = resultSize;
        this.lastUpdateLogId = lastUpdateLogId;
    }

    /**
     * Leaves xml and lastUpdateLogId null and reports zero records.
     */
    public ExportResult() {
        resultSize = 0;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
    public String getXml() {
        return xml;
    }

    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }
    public int getResultSize() {
        return resultSize;
    }

    public void setLastUpdateLogId(Long lastUpdateLogId) {
        this.lastUpdateLogId = lastUpdateLogId;
    }
    public Long getLastUpdateLogId() {
        return lastUpdateLogId;
    }
}
