/*
 * Checks question behaviour in four separate tests. One checks the validators a CityQuestion hands
 * out when iterated, first while disabled and then while enabled. One checks label versioning
 * against an OrderAnswer that keeps the label it was given. One checks factory lookup by type id,
 * and one checks how AnswerValueSource shows a stored multi-select answer.
 */
package jalnotia.workspace.question.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import jalnotia.mvc.domain.Message;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.question.CityQuestion;
import jalnotia.workspace.question.domain.question.CustomMultiSelectQuestion;
import jalnotia.workspace.question.domain.question.CustomTextQuestion;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;
import jalnotia.workspace.question.view.AnswerValueSource;

public class QuestionTest {

    @Test
    public void answersAreCheckedByTheEnabledValidators() {
        // Iterating a question yields its validators, so the loop picks out the length and
        // whitelist checks by type; if either is missing, the setter calls below throw
        // NullPointerException.
        CityQuestion question = new CityQuestion("City");
        LengthValidator length = null;
        WhitelistValidator whitelist = null;
        for (Validator validator : question) {
            if (validator instanceof LengthValidator) {
                length = (LengthValidator) validator;
            } else if (validator instanceof WhitelistValidator) {
                whitelist = (WhitelistValidator) validator;
            }
        }
        length.setMaxLength(5);
        // Only capital T and lower-case letters pass. "Oulu" fails on its capital O, while
        // "Tampere" passes this check.
        whitelist.setWhitelistString("Tabcdefghijklmnopqrstuvwxyz");
        // Validators start disabled and then check nothing.
        assertTrue(question.validate("Helsinki!", null).isEmpty());

        length.setEnabled(true);
        whitelist.setEnabled(true);
        // "Tampere" has 7 characters against a maximum of 5 but uses only allowed characters, so
        // exactly one error comes back.
        List<Message> errors = question.validate("Tampere", null);
        assertEquals(1, errors.size());
        assertEquals("notification_longer_than_allowed_length", errors.get(0).getKey());
        // "Turku" is exactly 5 characters, all allowed, so the enabled checks find nothing.
        assertTrue(question.validate("Turku", null).isEmpty());
        assertEquals("notification_contains_disallowed_characters", question.validate("Oulu", null).get(0).getKey());

        // A custom text question also carries a disabled e-mail check: any text passes.
        assertTrue(new CustomTextQuestion("Notes").validate("no address", null).isEmpty());
    }

    @Test
    public void aChangedLabelLeavesOrderAnswersOnTheirVersion() {
        CityQuestion question = new CityQuestion("City");
        OrderAnswer answer = new OrderAnswer(question, "Turku");
        // Setting the label it already has adds no version.
        question.setLabel("City");
        assertEquals(1, question.getVersions().size());

        // A different label starts a second version, while the answer made earlier still reports
        // "City" and still points to the same question.
        question.setLabel("Town");
        assertEquals("Town", question.getLabel());
        assertEquals("City", answer.getQuestionLabel());
        assertEquals(question, answer.getQuestion());
        assertEquals(2, question.getVersions().size());
    }

    @Test
    public void aFactoryIsFoundByItsTypeId() {
        // The literal "city" and CityQuestion.TYPE_ID must give back equal factories.
        assertEquals(QuestionFactory.getFactory("city"), QuestionFactory.getFactory(CityQuestion.TYPE_ID));
    }

    @Test
    public void aMultiSelectAnswerShowsTheChosenOptionsOnly() {
        CustomMultiSelectQuestion question = new CustomMultiSelectQuestion("Colours");
        for (String option : new String[] {"Red", "Green", "Blue"}) {
            // Each option uses the same text as key and label. Green is never chosen, so it is
            // left out of the shown value.
            question.addOption(option, option);
        }
        // the form stores the chosen keys, each followed by the separator
        assertEquals("Red, Blue", new AnswerValueSource(new OrderAnswer(question, "Red¤¤Blue¤¤")).getValue("answer"));
    }
}
