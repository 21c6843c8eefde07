package jalnotia.sse.export;

/**
 * Checked failure of a product export. ExportCsv catches it around
 * ResultSetExporter.exportProducts and only logs it.
 */
public class ExportException extends Exception {

    public ExportException() {
      super();
    }

    public ExportException(String msg) {
      super(msg);
    }

}
