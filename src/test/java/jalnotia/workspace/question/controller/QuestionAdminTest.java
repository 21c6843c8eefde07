/*
 * One test walks the admin's question pages through the controller on a new organization and drops
 * it in finally. Ids and field names are pulled from the returned HTML with find, so each later
 * request uses values only the earlier pages reveal. The question is finally loaded in a
 * transaction that is rolled back, to check its flags and its length validator directly.
 */
package jalnotia.workspace.question.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The admin's questions (module question.xml) on a new organization: the standard questions of the
 * create data are listed; a new question is created, edited with a length validator, moved first
 * and previewed, and its validator refuses a too long answer.
 */
public class QuestionAdminTest {

    /**
     * find returns the first group of the first match. If nothing matches, the assertion message
     * holds both the regex and the page.
     */
    private static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " in " + page, m.find());
        return m.group(1);
    }

    @Test
    public void adminCreatesEditsReordersAndPreviewsAQuestion() throws Exception {
        AdminSession admin = new AdminSession("questiontest");
        try {
            ControllerServlet controller = admin.controller();
            String list = admin.request(controller, "GET", "question_questionList").toString();
            assertTrue(list, list.contains(">First name</a>") && list.contains(">Payment method</a>"));

            admin.request(controller, "POST", "question_createQuestion", "typeName", "custom_text", "label", "Reference");
            list = admin.request(controller, "GET", "question_questionList").toString();
            // The id is taken from the editor link whose text is the new label, Reference.
            String id = find(list, "questionEditor\\?id=(\\d+)\">Reference<");
            String editor = admin.request(controller, "GET", "question_questionEditor", "id", id).toString();
            // The validator's fields carry a numeric suffix in their names. The suffix is read
            // here so that both validator parameters below can be named.
            String length = find(editor, "name=\"validator\\.maxLength_(\\d+)\"");
            // The question is made required, with typeId 100, input size 10 and a maximum length
            // of 5.
            admin.request(controller, "POST", "question_modifyQuestion", "id", id, "typeId", "100", "label", "Reference",
                "required", "true", "clientMode", "MODIFIABLE", "orderEnabled", "true", "inputSize", "10",
                "validator.enabled_" + length, "true", "validator.maxLength_" + length, "5");

            // the new question is the last (position 9); dragged to the top
            admin.request(controller, "POST", "question_reorderQuestion", "elements[]", "9", "elements[]", "0",
                "elements[]", "1", "elements[]", "2", "elements[]", "3", "elements[]", "4", "elements[]", "5",
                "elements[]", "6", "elements[]", "7", "elements[]", "8");
            list = admin.request(controller, "GET", "question_questionList").toString();
            // After the reorder, the first editor link on the list must be the new question.
            assertEquals(id, find(list, "questionEditor\\?id=(\\d+)\""));
            String preview = admin.request(controller, "GET", "question_questionPreview").toString();
            // The preview's field name comes from typeId 100 and its size from inputSize 10.
            assertTrue(preview, preview.contains("name=\"user_question_100\" size=\"10\""));

            // This transaction only reads, and it is rolled back in finally so nothing is kept.
            DatabaseTransactionManager.setupTransaction(admin.database);
            try {
                Question question = ManagerFactoryLocator.getManagerFactory().getQuestionManager().getQuestion(Long.valueOf(id));
                assertTrue(question.isRequired() && question.isOrderEnabled());
                // "ABCDEF" has 6 characters, one over the maximum of 5, and gives the error key.
                // "ABCDE" has exactly 5 and passes, so the limit is inclusive.
                assertEquals("notification_longer_than_allowed_length", question.validate("ABCDEF", null).get(0).getKey());
                assertTrue(question.validate("ABCDE", null).isEmpty());
            } finally {
                DatabaseTransactionManager.rollback();
            }
        } finally {
            admin.drop();
        }
    }
}
