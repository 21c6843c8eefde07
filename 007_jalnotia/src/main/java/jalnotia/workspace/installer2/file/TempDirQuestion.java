package jalnotia.workspace.installer2.file;

import jalnotia.workspace.installer2.Step;

/**
 * Temporary files directory. Asks for a path on the file system for
 * left-overs created while installing the system.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.file.FileQuestion
 * FileQuestion}.
 * 
 * @see jalnotia.workspace.installer2.Step
 * @see jalnotia.workspace.installer2.file.FileStep
 * @see jalnotia.workspace.installer2.Installer
 * @see jalnotia.workspace.installer2.file.FileQuestion
 */
public class TempDirQuestion extends FileQuestion {
  private static final String QUESTION_KEY = "tempdir";

  /**
   * This creates question related only to tempdir.
   */
  public TempDirQuestion(Step step) {
    super(step);
  }

  /**
   * A null or empty answer falls back to the system temp directory, so getError validates that
   * directory instead.
   */
  public String getQuestionKey() {
    return QUESTION_KEY;
  }

  /**
   * This overrides getAnswer() in order to return a temporary
   * directory specified by the operating system properties if the
   * user does not want to specify one.
   */
  public String getAnswer() {
    String answer = super.getAnswer();
    if (answer == null || answer.equals("")) {
      // The JVM always defines java.io.tmpdir.
      answer = System.getProperty("java.io.tmpdir");
    }
    return answer;
  }
}
