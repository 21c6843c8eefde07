package jalnotia.workspace.question.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;
import jalnotia.workspace.question.domain.question.CityQuestion;
import jalnotia.workspace.question.domain.question.CompanyQuestion;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.question.domain.question.DirectMarketingQuestion;
import jalnotia.workspace.question.domain.question.EInvoiceAddressQuestion;
import jalnotia.workspace.question.domain.question.EMailQuestion;
import jalnotia.workspace.question.domain.question.FaxQuestion;
import jalnotia.workspace.question.domain.question.FirstNameQuestion;
import jalnotia.workspace.question.domain.question.GSMQuestion;
import jalnotia.workspace.question.domain.question.PhoneQuestion;
import jalnotia.workspace.question.domain.question.PostalCodeQuestion;
import jalnotia.workspace.question.domain.question.StateQuestion;
import jalnotia.workspace.question.domain.question.StreetQuestion;
import jalnotia.workspace.question.domain.question.SurnameQuestion;
import jalnotia.workspace.question.domain.question.ZIPQuestion;

/**
 * The answers of a customer or an order. Iterating yields the answers by position.
 */
public abstract class AnswerCollection<A extends Answer> extends AbstractIdentifiable implements Iterable<A> {

    private static final Comparator<Answer> byPosition = new Comparator<Answer>() {
        public int compare(Answer a, Answer b) {
            return a.getPosition() - b.getPosition();
        }
    };

    private Set<A> answers;

    protected AnswerCollection() {
        super();
        setAnswers(new HashSet<A>());
    }

    public void addAnswer(A answer) {
        getAnswers().add(answer);
    }

    /**
     * Joins the name, company, street, postal code and city, state and country answers, one line
     * each, leaving out the empty ones.
     */
    public String getAddress() {
        String postalCode = (getPostalCode() != null) ? getPostalCode() : getZIPCode();
        StringBuilder address = new StringBuilder();
        String[] lines = { getFullName(), getCompany(), getStreet(),
            join(postalCode, getCity()), getState(), getCountryCode() };
        for (String line : lines) {
            if (line != null && line.length() != 0) {
                address.append(address.length() == 0 ? "" : "\n").append(line);
            }
        }
        return address.toString();
    }

    /**
     * The answer to the given question (the same question, not only the same type id), or null.
     */
    public A getAnswer(Question question) {
        for (A answer : getAnswers()) {
            Question q = answer.getQuestion();
            if (q == question || (q.getId() != null && q.getId().equals(question.getId()))) {
                return answer;
            }
        }
        return null;
    }

    /**
     * The value of the answer to the question with the given type id, or null.
     */
    public String getAnswer(Long typeId) {
        for (A answer : getAnswers()) {
            if (typeId.equals(answer.getQuestion().getTypeId())) {
                return answer.getValue();
            }
        }
        return null;
    }

    public Set<A> getAnswers() {
        return answers;
    }

    public String getCity() {
        return getAnswer(CityQuestion.TYPE_ID);
    }

    public String getCompany() {
        return getAnswer(CompanyQuestion.TYPE_ID);
    }

    public String getCountryCode() {
        return getAnswer(CountryQuestion.TYPE_ID);
    }

    public String getEInvoiceAddress() {
        return getAnswer(EInvoiceAddressQuestion.TYPE_ID);
    }

    public String getEMail() {
        return getAnswer(EMailQuestion.TYPE_ID);
    }

    public String getFax() {
        return getAnswer(FaxQuestion.TYPE_ID);
    }

    public String getFirstName() {
        return getAnswer(FirstNameQuestion.TYPE_ID);
    }

    /**
     * The first name and the surname, or either alone; null when neither is answered.
     */
    public String getFullName() {
        return join(getFirstName(), getSurname());
    }

    public String getGsm() {
        return getAnswer(GSMQuestion.TYPE_ID);
    }

    /**
     * The e-mail answer as an address, or null when it is missing or not a valid address.
     */
    public InternetAddress getInternetAddress() {
        if (getEMail() == null) {
            return null;
        }
        try {
            return new InternetAddress(getEMail(), true);
        } catch (AddressException e) {
            return null;
        }
    }

    public String getPhone() {
        return getAnswer(PhoneQuestion.TYPE_ID);
    }

    public String getPostalCode() {
        return getAnswer(PostalCodeQuestion.TYPE_ID);
    }

    public String getState() {
        return getAnswer(StateQuestion.TYPE_ID);
    }

    public String getStreet() {
        return getAnswer(StreetQuestion.TYPE_ID);
    }

    public String getSurname() {
        return getAnswer(SurnameQuestion.TYPE_ID);
    }

    public String getZIPCode() {
        return getAnswer(ZIPQuestion.TYPE_ID);
    }

    /**
     * The direct marketing checkbox was answered "yes".
     */
    public boolean isDirectMarketingAccepted() {
        return "yes".equals(getAnswer(DirectMarketingQuestion.TYPE_ID));
    }

    /**
     * Read-only iterator over the answers, by position.
     */
    @Override
    public Iterator<A> iterator() {
        List<A> sorted = new ArrayList<A>(getAnswers());
        Collections.sort(sorted, byPosition);
        return Collections.unmodifiableList(sorted).iterator();
    }

    private static String join(String first, String second) {
        if (first == null) {
            return second;
        }
        return (second == null) ? first : first + " " + second;
    }

    /**
     * How well the other collection matches this one, from 0 to 100: the average over this
     * collection's answers to questions used in matching (with matching enabled) of the match with
     * the other's answer of the same type id. With edit distance the answers match by
     * Utils.matchPercentage, otherwise only equal answers (ignoring case) match, fully.
     */
    public double match(AnswerCollection<?> other, boolean useEditDistance) {
        double sum = 0;
        int count = 0;
        for (A answer : getAnswers()) {
            Question question = answer.getQuestion();
            if (!question.isUsedInMatching() || !question.isUsedInMatchingEnabled()) {
                continue;
            }
            String value = answer.getValue();
            String otherValue = other.getAnswer(question.getTypeId());
            if (useEditDistance) {
                sum += Utils.matchPercentage(value, otherValue);
            } else if (value != null && value.equalsIgnoreCase(otherValue)) {
                sum += 100;
            }
            count++;
        }
        return (count == 0) ? 0 : sum / count;
    }

    public void removeAnswer(A answer) {
        getAnswers().remove(answer);
    }

    private void setAnswers(Set<A> answers) {
        this.answers = answers;
    }
}
