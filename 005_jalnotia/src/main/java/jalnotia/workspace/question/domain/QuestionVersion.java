/*
 * Holds one labelled version of a question as a map of settings keyed by name, each setting owned
 * by this version through its back-reference. New versions are derived rather than edited:
 * createVersion copies every setting into fresh objects, optionally replacing one by name. The
 * copy is a new version with no question. createInput and format delegate to the owning question,
 * so setQuestion must have been called first.
 */
package jalnotia.workspace.question.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.input.Input;

/**
 * Contains a version of a Question containing the Question's settings.
 */
public class QuestionVersion extends AbstractIdentifiable {

    private static final Logger logger = Logger.getLogger(QuestionVersion.class);

    private String label;
    private Question question;
    /**
     * Keys are setting names; with a HashMap, the iteration order of the settings is not defined.
     */
    private Map<String, QuestionSetting> settings;

    /**
     * Leaves the label and the settings map unset.
     */
    protected QuestionVersion() {
        super();
    }

    public QuestionVersion(String label, Set<QuestionSetting> settings) {
        setLabel(label);
        // The map must exist before the loop below, because addSetting writes into it.
        setSettings(new HashMap<String, QuestionSetting>());

        for (QuestionSetting setting : settings) {
            addSetting(setting);
        }
    }

    private void addSetting(QuestionSetting setting) {
        // A setting can belong to only one version, which is why createVersion copies settings
        // instead of reusing them.
        if (setting.getVersion() != null) {
            String msg = "The QuestionSetting already belongs to a QuestionVersion: " + setting;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // Duplicate names in the constructor's set throw here, so each name maps to exactly one
        // setting.
        if (settings.containsKey(setting.getName())) {
            String msg = "There is already a QuestionSetting with the name: " + setting.getName();
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        settings.put(setting.getName(), setting);
        // The back-reference is set only after both checks pass.
        setting.setVersion(this);
    }

    public final Input createInput(String value, ClientInfo info) {
        // Throws NullPointerException if no question has been set.
        return getQuestion().createInput(this, value, info);
    }

    public QuestionVersion createVersion(String newLabel) {
        Set<QuestionSetting> settings = new HashSet<QuestionSetting>();

        for (QuestionSetting setting : getSettings().values()) {
            // Copies carry the name and the raw string value but no version, so addSetting in the
            // new version accepts them. The label changes, and the question stays unset.
            settings.add(new QuestionSetting(setting.getName(), setting.getValue()));
        }

        return new QuestionVersion(newLabel, settings);
    }

    public QuestionVersion createVersion(QuestionSetting newSetting) {

        // Only an existing setting can be replaced; a new name cannot be added this way.
        if (!hasSetting(newSetting.getName())) {
            String msg = "There is no such QuestionSetting in this version: " + newSetting.getName();
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        Set<QuestionSetting> settings = new HashSet<QuestionSetting>();

        for (QuestionSetting setting : getSettings().values()) {
            if (setting.getName().equals(newSetting.getName())) {
                // The passed setting is used as it is, so it must not already belong to a version,
                // or the new version's constructor throws.
                settings.add(newSetting);
            }
            else {
                settings.add(new QuestionSetting(setting.getName(), setting.getValue()));
            }
        }

        // The derived version keeps this version's label.
        return new QuestionVersion(getLabel(), settings);
    }

    public final String format(String[] values, ClientInfo info) {
        return getQuestion().format(this, values, info);
    }

    public String getLabel() {
        return label;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionSetting getSetting(String name) {
        return getSettings().get(name);
    }

    private Map<String, QuestionSetting> getSettings() {
        return settings;
    }

    public boolean hasSetting(String name) {
        return getSettings().containsKey(name);
    }

    private void setLabel(String label) {
        if (label == null) {
            String msg = "QuestionVersion's label cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        this.label = label;
    }

    protected void setQuestion(Question question) {
        this.question = question;
    }

    private void setSettings(Map<String, QuestionSetting> settings) {
        this.settings = settings;
    }
}
