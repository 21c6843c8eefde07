package jalnotia.workspace.installer2.file;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * File step. Composed of questions for the temporary directory, the
 * file directory and the admin log file.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.Step Step}.
 * 
 * @see jalnotia.workspace.installer2.Installer
 * @see jalnotia.workspace.installer2.file.TempDirQuestion
 * @see jalnotia.workspace.installer2.file.FileDirQuestion
 * @see jalnotia.workspace.installer2.file.AdminLogQuestion
 */
public class FileStep extends Step {
  private static final String STEP_KEY = "file";

  /**
   * The order here is the order the questions are asked, and the index constants below must match
   * it.
   */
  private Question[] questions =
  new Question[] {new TempDirQuestion(this), new FileDirQuestion(this),
  new AdminLogQuestion(this)};

  /**
   * Index of each question in the array returned by getQuestions.
   */
  public static final int TEMPDIR_QUESTION = 0;
  public static final int FILEDIR_QUESTION = 1;
  public static final int ADMINLOG_QUESTION = 2;

  /**
   * This creates an ordered set of questions related to files.
   */
  public FileStep(Installer installer) {
    super(installer);
  }

  public Question[] getQuestions() {
    return questions;
  }

  public String getStepKey() {
    return STEP_KEY;
  }
}
