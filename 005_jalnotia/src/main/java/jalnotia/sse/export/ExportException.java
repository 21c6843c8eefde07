package jalnotia.sse.export;

/**
 * Checked failure of a product export. ExportCsv catches it around
 * ResultSetExporter.exportProducts, logs it and throws it on.
 */
public class ExportException extends Exception {

    public ExportException() {
      super();
    }

    public ExportException(String msg) {
      super(msg);
    }

}
