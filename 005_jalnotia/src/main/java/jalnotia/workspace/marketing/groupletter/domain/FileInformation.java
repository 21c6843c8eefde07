/*
 * Pairs uploaded text with its file name, both trimmed on construction; it counts as empty when
 * either is blank.
 */
package jalnotia.workspace.marketing.groupletter.domain;

public class FileInformation {
	private String fileContent;
	private String fileName;
	
	public FileInformation(String fileContent, String fileName){
		this.fileContent = fileContent.trim();
		this.fileName = fileName.trim();
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFileContent() {
		return fileContent;
	}
	
	public boolean isEmpty() {
		return this.getFileContent().length() == 0 || this.getFileName().length() == 0;
	}

}
