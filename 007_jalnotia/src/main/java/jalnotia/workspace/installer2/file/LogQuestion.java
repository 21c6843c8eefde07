package jalnotia.workspace.installer2.file;

import java.io.File;
import java.io.IOException;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Abstract class for question related to log files.
 * <p>
 * Extends {@link jalnotia.workspace.installer2.Question Question}.
 * 
 * @see jalnotia.workspace.installer2.Step
 * @see jalnotia.workspace.installer2.file.FileStep
 * @see jalnotia.workspace.installer2.Installer
 */
public abstract class LogQuestion extends Question {
  /**
   * The returned value is necessary for many things such as
   * indicates which question it is.
   */
  public abstract String getQuestionKey();

  public LogQuestion(Step step) {
    super(step);
  }

  /**
   * <p>Finds out if the user supplied path leads to a log file and if
   * the user has the permission to write on the specified
   * file. Creates a new log file if user has specified a file which
   * does not exist. Finally, if user is not authorized to write on a
   * log file, reports an error.</p>
   */
  public InstallerError getError() {
    File log = new File(getAnswer());
    if (!log.exists()) {
      try {
        log.createNewFile();
      } catch (IOException ioe) {}
    }
    if (!log.canWrite() || log.isDirectory()) {
      return new InstallerError("file_not_writable", InstallerError.WARNING, getInstaller());
    }
    return null;
  }

  public int getAnswerType() {return Installer.ANSWER_TYPE_GLOBAL;}

}
