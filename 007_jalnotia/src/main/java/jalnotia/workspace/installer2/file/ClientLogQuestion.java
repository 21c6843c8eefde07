package jalnotia.workspace.installer2.file;

import jalnotia.workspace.installer2.Step;

/**
 * Log for client. Determines full path on the file system for log
 * file and asks user to suggest one.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.file.LogQuestion
 * LogQuestion}.
 * 
 * @see jalnotia.workspace.installer2.Step
 * @see jalnotia.workspace.installer2.file.FileStep
 * @see jalnotia.workspace.installer2.Installer
 * @see jalnotia.workspace.installer2.file.LogQuestion
 */
public class ClientLogQuestion extends LogQuestion {
  /**
   * Key that identifies this question; it is returned by getQuestionKey.
   */
  private static final String QUESTION_KEY = "clientlog";

  /**
   * This creates question related only to client.log.
   */
  public ClientLogQuestion(Step step) {
    super(step);
  }

  public String getQuestionKey() {
    return QUESTION_KEY;
  }
}
