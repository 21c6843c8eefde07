package jalnotia.workspace.installer2.file;

import java.io.File;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Abstract class for questions related to files.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.Question Question}.
 * 
 * @see jalnotia.workspace.installer2.Step
 * @see jalnotia.workspace.installer2.file.FileStep
 * @see jalnotia.workspace.installer2.Installer
 */
public abstract class FileQuestion extends Question {
  /**
   * The returned value is necessary for various purposes.
   */
  public abstract String getQuestionKey();

  public FileQuestion(Step step) {
    super(step);
  }

  /**
   * Finds out if the user supplied path leads to a writable
   * directory, creating the directory if it does not exist. If not
   * so reports an error.
   */
  public InstallerError getError() {
    // Goes through getAnswer, so an override such as the temp-dir fallback is validated too.
    File fileDir = new File(getAnswer());
    if (!fileDir.exists()) {
      // mkdirs also creates missing parent directories.
      if (!fileDir.mkdirs()) {
        return new InstallerError("directory_creation_failed", InstallerError.WARNING, getInstaller());
      }
    }
    // Checked after creation, so an existing regular file at this path reports not_a_directory.
    if (!fileDir.isDirectory()) {
      return new InstallerError("not_a_directory", InstallerError.WARNING, getInstaller());
    }
    if (!fileDir.canWrite()) {
      return new InstallerError("directory_not_writable", InstallerError.WARNING, getInstaller());
    }
    // Null means the answer is accepted.
    return null;
  }

  public int getAnswerType() {return Installer.ANSWER_TYPE_GLOBAL;}

}
