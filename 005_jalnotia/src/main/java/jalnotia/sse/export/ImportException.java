/*
 * Checked exception from RecordImporter.check; callers then mark the record invalid.
 */
package jalnotia.sse.export;

public class ImportException extends Exception{

  public ImportException(){
    super();
  }

  public ImportException(String msg){
    super(msg);
  }
}
