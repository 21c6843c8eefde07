/*
 * Runs the installer on a console, reading lines from standard input and writing encoded bytes to
 * standard output. askQuestions walks every step, asks each question until it is ok or the user
 * accepts a warning, then checks step-level errors. All output passes through print, which pages
 * long text, and then writeOut, which adds ANSI colors only after the user has chosen them. done
 * prints the closing message with the admin and client URLs.
 */
package jalnotia.workspace.installer2.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class TextInstaller extends Installer {
    /**
     * The reader shared by pressEnter and ask, so every read consumes the same standard input.
     */
    BufferedReader input;

    private static final String WANT_COLORS = "want_colors";
    private static final String PRESS_ENTER = "press_enter";
    private static final String USE_PREVIOUS = "use_previous";
    private static final String CAN_YOU_SEE_THIS = "can_you_see_this";

    /**
     * The ESC character. Each F_ string sets a foreground color, and F_DEFAULT restores the
     * default.
     */
    private static final char ANSI_CHAR = (char)27;
    private static final String F_RED = ANSI_CHAR + "[31m";
    private static final String F_GREEN = ANSI_CHAR + "[32m";
    private static final String F_BLUE = ANSI_CHAR + "[34m";
    private static final String F_MAGENTA = ANSI_CHAR + "[35m";
    private static final String F_CYAN = ANSI_CHAR + "[36m";
    private static final String F_DEFAULT = ANSI_CHAR + "[39m";
    
    /**
     * Stays false until askQuestions sets it, so earlier output carries no escape codes.
     */
    private boolean colors = false;
    private int cols;

    private String yesnoPrompt = null;
    
    public TextInstaller(Locale locale) throws Exception {
	super(locale);
	input = new BufferedReader(new InputStreamReader(System.in));
	yesnoPrompt = " (" + getLabel("yes") + "/" + getLabel("no") + ")";
	try {
	    // A missing or non-numeric terminal.columns property throws, leaving a wrap width of 80.
	    cols = Integer.parseInt(System.getProperty("terminal.columns"));
	} catch (Exception e) {
	    cols = 80;
	}
    }
    
    public void pressEnter(String color) {
	// Writes straight through writeOut, so the prompt itself is never paged.
	writeOut(getLabel(PRESS_ENTER), color);
	try {
	    input.readLine();
	} catch (Exception ioe) {
	    ioe.printStackTrace();
	}   
    }
    
    public void askQuestions() {
	// Escape codes are inserted into the text directly, whatever colors is, so the user can judge
	// whether colors show.
	println(MessageFormat.format(getLabel(CAN_YOU_SEE_THIS),
				     new String[] { F_RED, F_DEFAULT }));
	
	// Empty input takes the default "yes". Only an exact match of the yes label turns colors on.
	colors = ask(getLabel(WANT_COLORS) + yesnoPrompt, getLabel("yes")).equals(getLabel("yes"));
	// show help text
	println("\n" + wrapText(getLabel("welcome"), cols) + "\n", F_MAGENTA);
	println(wrapText(getLabel("instructions"), cols)+ "\n", F_CYAN);
	pressEnter(F_CYAN);
	// go through every step
	Step[] steps = getSteps();
	
	for (int i=0; i < steps.length; i++) {
	    String label = steps[i].getLabel();
	    print("\n");
	    // Frames the label between two rows of asterisks of its length. "Database" gives 8 stars,
	    // the label, then 8 stars.
	    for (int k=0; k < 2; k++) {
		for (int j=0; j < label.length(); j++) {
		    print("*", F_GREEN);
		}
		if (k==0) {
		    println("\n" + label, F_GREEN);
		}
	    }
	    do {
		// ask questions
		Question[] questions = steps[i].getQuestions();
		for (int j=0; j < questions.length; j++) {
		    // Wraps to cols-2 because every line gets the two-character "# " prefix.
		    println("\n# " + wrapText(questions[j].getInstructions(), cols-2).
			    replaceAll("\n", "\n# "), F_CYAN);
		    questionLoop:
		    do {
			ask(questions[j]);
			InstallerError error = questions[j].getError();
			if (error != null) {
			    println(error.getError(), F_RED);
			    // Priority 0 offers to quit, with "no" as default, and re-asks while isOk is
			    // false. Priority 1 exits only on "no" and otherwise leaves the loop even if the
			    // answer is not ok.
			    switch (error.getPriority()) {
			    case 0:
				if (ask(getLabel("want_to_quit")+yesnoPrompt, getLabel("no")).equals(getLabel("yes")))
				    System.exit(0);
				break;
			    case 1:
				if (ask(getLabel("want_to_continue")+yesnoPrompt, getLabel("yes")).equals(getLabel("no")))
				    System.exit(0);
				// continue anyway
				break questionLoop;
			    }
			}
		    } while (!questions[j].isOk());
		}

		// step errors
		InstallerError[] errors = steps[i].getErrors();
		if (errors != null) {
		    boolean errorFound = false;
		    for (int j=0; j < errors.length; j++) {
			if (errors[j].getPriority() == InstallerError.ERROR) {
			    errorFound = true;
			    println(errors[j].getError(), F_RED);
			}
		    }
		    if (errorFound) {
			if (ask(getLabel("want_to_quit")+yesnoPrompt, getLabel("no")).equals(getLabel("yes")))
			    System.exit(0);
		    } else {
			// With no ERROR-priority entries, the step ends here without checking isOk.
			break;
		    }
		}
	    } while (!steps[i].isOk());
	}
    }

    public void done(String url, String organization, boolean virtualHost) {
	String slashlessUrl;
	if (url.endsWith("/"))
	    slashlessUrl = url.substring(0, url.length() -1);
	else
	    slashlessUrl = url;
	
	println("\n" + wrapText(getLabel("thankyou"), cols), F_MAGENTA);
	if (virtualHost) {
	    println("\n" + wrapText(MessageFormat.format(getLabel("byebye_virtualhost"),
		       new String[] { slashlessUrl + '/'}), cols),F_CYAN);
	} else {
	    println("\n" + wrapText(MessageFormat.format(getLabel("byebye"),
		       new String[] { slashlessUrl + "/workspace.admin/",
				      slashlessUrl + "/workspace.client_" + organization + "/" }), cols),F_CYAN);
	}
    }
	
    public void noticeMe(String message) {
	println(message, F_BLUE);
    }

    private void println(String message) {
	println(message, null);
    }

    private void println(String message, String color) {
	print(message + "\n", color);
    }

    private void print(String message) {
	print(message, null);
    }
    
    private void print(String message, String color) {
	// Shows at most height-2 lines before waiting for Enter. With the default 24, a 30-line
	// message prints 22 lines, pauses, then prints 8 more.
	int TERMINAL_HEIGHT = 24;
	Integer lines = Integer.getInteger("terminal.lines");
	if (lines != null) {
	    TERMINAL_HEIGHT = lines.intValue();
	}
	int counter = 0;
	do {
	    for (int i=0; i < TERMINAL_HEIGHT -2; i++) {
		counter = message.indexOf("\n");
		if (counter < 0) {
		    if (message.length() > 0) {
			writeOut(message, color);
		    }
		    message = "";
		    break;
		} else {
		    writeOut(message.substring(0, counter) + "\n", color);
		    if (message.length() > counter+1) {
			message = message.substring(counter+1, message.length());
		    } else {
			message = "";
			break;
		    }
		}
	    }
	    if (message.length() != 0)
		pressEnter(color);
	} while (message.length() != 0);
    }

    private void writeOut(String message, String color) {
	// Colors wrap the text only when enabled and a color is given, and F_DEFAULT resets
	// afterwards.
	if (colors) {
	    if (color != null)
		message = color + message + F_DEFAULT;
	}
	try {
	    byte[] bytes = message.getBytes(getCharset());
	    System.out.write(bytes, 0, bytes.length);
	} catch (UnsupportedEncodingException uee) {
	    uee.printStackTrace();
	}
    }
    
    private void ask(Question question) {
	String answer;
	// Yes/no answers are stored as "yes"/"no" but shown and typed as the localized labels. Any
	// other typed text is stored unchanged.
	if (question.isYesNoQuestion()) {
	    answer = question.getAnswer();
	    if (answer.equals("yes"))
		answer = getLabel("yes");
	    else if (answer.equals("no"))
		answer = getLabel("no");
	     
	    answer = ask(question.getQuestion() + yesnoPrompt,
			 answer, question.askUsePrevious());
	    if (answer.equals(getLabel("yes")))
		answer = "yes";
	    else if (answer.equals(getLabel("no")))
		answer = "no";
		
	} else {
	    answer = ask(question.getQuestion(), question.getAnswer(), question.askUsePrevious());
	}
	question.setAnswer(answer);
    }
    
    private String ask(String question, String defaultAnswer) {
	return ask(question, defaultAnswer, false);
    }
    
    private String ask(String question, String defaultAnswer, boolean usePrevious) {
	
	BufferedReader input = getInput();
	// Without a non-empty default there is nothing to reuse, so the reuse prompt is skipped.
	if ((defaultAnswer == null) || (defaultAnswer.length() == 0))
	    usePrevious = false;
	
	if (usePrevious) {
	    String prevAnswer = ask(getLabel(USE_PREVIOUS) + " '" + defaultAnswer + "'?" + yesnoPrompt,
				    getLabel("yes"));
	    // Empty input or the yes label keeps the default. Any other reply clears it and the
	    // question is asked again.
	    if ((prevAnswer == null) ||
		(prevAnswer.length() == 0) ||
		(prevAnswer.equals(getLabel("yes"))))
		return defaultAnswer;
	    else
		defaultAnswer = "";
	}
	
	if ((usePrevious) || (defaultAnswer == null) || (defaultAnswer.length() == 0))
	    print(question + ": ", F_MAGENTA);
	else
	    print(question + " [" + defaultAnswer + "]: ", F_MAGENTA);
	
	String answer = null;
	
	try {
	    answer = input.readLine();
	} catch (IOException ioe) {}
	
	if ((answer == null) || (answer.length() == 0)) {
	    // After a declined reuse, empty input yields "" rather than the old value. Otherwise it
	    // yields the default, which also covers end of input and read errors, both leaving answer
	    // null.
	    if (!usePrevious)
		answer = defaultAnswer;
	    else
		answer = "";
	}
	
	return answer;
    }
    
    private BufferedReader getInput() {
        return input;
    }
}
