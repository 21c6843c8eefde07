package jalnotia.workspace.installer2.file;

import jalnotia.workspace.installer2.Step;

/**
 * Directory for files. Determines full path on the file system for
 * the directory which will contain files.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.file.FileQuestion
 * FileQuestion}.
 * 
 * @see jalnotia.workspace.installer2.Step
 * @see jalnotia.workspace.installer2.file.FileStep
 * @see jalnotia.workspace.installer2.Installer
 * @see jalnotia.workspace.installer2.file.FileQuestion
 */
public class FileDirQuestion extends FileQuestion {
  /**
   * Key that identifies this question; it is returned by getQuestionKey.
   */
  private static final String QUESTION_KEY = "filedir";

  /**
   * This creates question related only to filedir.
   */
  public FileDirQuestion(Step step) {
    super(step);
  }

  public String getQuestionKey() {
    return QUESTION_KEY;
  }
}
