package jalnotia.workspace.question.domain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.input.Input;

/**
 * A question on the customer and order forms. Its label and settings live in versions: a change
 * adds a new current version, so order answers keep the version they were given to. Iterating a
 * question yields its validators.
 */
public abstract class Question extends AbstractIdentifiable implements Iterable<Validator> {

    /**
     * How the client (shop) side sees the question.
     */
    public enum ClientMode {
        HIDDEN, VISIBLE, MODIFIABLE
    }

    private ClientMode clientMode;
    private QuestionCollection collection;
    private boolean customerEnabled;
    private boolean orderEnabled;
    private boolean required;
    private boolean usedInMatchingEnabled;
    private List<Validator> validators;
    private List<QuestionVersion> versions;

    protected Question() {
        super();
    }

    /**
     * A new question starts hidden, optional and disabled everywhere, with one version holding
     * the label and the default settings.
     */
    public Question(String label) {
        this();
        setClientMode(ClientMode.HIDDEN);
        setValidators(new LinkedList<Validator>());
        setVersions(new LinkedList<QuestionVersion>());
        addVersion(new QuestionVersion(label, createDefaultSettings()));
    }

    protected void addValidator(Validator validator) {
        getValidators().add(validator);
    }

    private void addVersion(QuestionVersion version) {
        version.setQuestion(this);
        versions.add(version);
    }

    /**
     * Subclasses add their own settings to the set returned here.
     */
    protected Set<QuestionSetting> createDefaultSettings() {
        return new HashSet<QuestionSetting>();
    }

    /**
     * Builds the input of the current version.
     */
    public Input createInput(String value, ClientInfo info) {
        return getCurrentVersion().createInput(value, info);
    }

    protected abstract Input createInput(QuestionVersion version, String value, ClientInfo info);

    /**
     * Turns the submitted values into the stored answer, or null when there is none.
     */
    public String format(String[] values, ClientInfo info) {
        return getCurrentVersion().format(values, info);
    }

    public String format(QuestionVersion version, String[] values, ClientInfo info) {
        return createInput(version, null, info).format(values);
    }

    public ClientMode getClientMode() {
        return clientMode;
    }

    public QuestionCollection getCollection() {
        return collection;
    }

    public QuestionVersion getCurrentVersion() {
        return versions.get(versions.size() - 1);
    }

    /**
     * The form field name: the type name, or "user_question_" and the type id for custom questions,
     * which share a type name.
     */
    public String getInputName() {
        return isCustom() ? "user_question_" + getTypeId() : getName();
    }

    public abstract Long getInputTypeId();

    public String getLabel() {
        return getCurrentVersion().getLabel();
    }

    public abstract String getName();

    /**
     * The index in the collection, or -1 without a collection.
     */
    public int getPosition() {
        return (getCollection() != null) ? getCollection().getPosition(this) : -1;
    }

    public abstract Long getTypeId();

    private List<Validator> getValidators() {
        return validators;
    }

    /**
     * Read-only view, oldest version first.
     */
    public List<QuestionVersion> getVersions() {
        return Collections.unmodifiableList(versions);
    }

    /**
     * Custom questions can be added many times, each with its own type id.
     */
    public boolean isCustom() {
        return false;
    }

    /**
     * Whether the question can be used on the customer record.
     */
    public abstract boolean isCustomer();

    public boolean isCustomerEnabled() {
        return customerEnabled;
    }

    /**
     * Whether the question can be used on the order form.
     */
    public abstract boolean isOrder();

    public boolean isOrderEnabled() {
        return orderEnabled;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Whether the question can be used to match orders to customers.
     */
    public abstract boolean isUsedInMatching();

    public boolean isUsedInMatchingEnabled() {
        return usedInMatchingEnabled;
    }

    /**
     * Read-only iterator over the validators.
     */
    @Override
    public Iterator<Validator> iterator() {
        return Collections.unmodifiableList(getValidators()).iterator();
    }

    /**
     * The current version must not be removed.
     */
    public void removeVersion(QuestionVersion version) {
        versions.remove(version);
    }

    public void setClientMode(ClientMode clientMode) {
        this.clientMode = clientMode;
    }

    protected void setCollection(QuestionCollection collection) {
        this.collection = collection;
    }

    public void setCustomerEnabled(boolean customerEnabled) {
        this.customerEnabled = customerEnabled;
    }

    /**
     * A changed label becomes a new current version.
     */
    public void setLabel(String label) {
        if (!getLabel().equals(label)) {
            addVersion(getCurrentVersion().createVersion(label));
        }
    }

    public void setOrderEnabled(boolean orderEnabled) {
        this.orderEnabled = orderEnabled;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * A changed setting becomes a new current version; the setting must exist in the current one.
     */
    protected void setSetting(QuestionSetting setting) {
        String old = getCurrentVersion().hasSetting(setting.getName())
            ? getCurrentVersion().getSetting(setting.getName()).getValue() : null;
        if (old == null || !old.equals(setting.getValue())) {
            addVersion(getCurrentVersion().createVersion(setting));
        }
    }

    public abstract void setTypeId(Long typeId);

    public void setUsedInMatchingEnabled(boolean usedInMatchingEnabled) {
        this.usedInMatchingEnabled = usedInMatchingEnabled;
    }

    private void setValidators(List<Validator> validators) {
        this.validators = validators;
    }

    private void setVersions(List<QuestionVersion> versions) {
        this.versions = versions;
    }

    /**
     * Runs the enabled validators on a given answer; an empty list means the answer is valid.
     */
    public List<Message> validate(String value, ClientInfo info) {
        List<Message> errors = new LinkedList<Message>();
        for (Validator validator : getValidators()) {
            if (validator.isEnabled()) {
                errors.addAll(validator.validate(value, info));
            }
        }
        return errors;
    }
}
