package jalnotia.workspace.question.domain.input;

import jalnotia.tools.template.Template;

/**
 * Represents a parsed template of an input.
 *
 */
public class InputTemplate {

    private static final String TEMPLATE_CHARSET = "ISO-8859-1";

    private Template template;

    /**
     * Creates a template according to an input class.
     *
     * @param inputClass the input
     */
    public InputTemplate(Class<?> inputClass) {
        // The resource is resolved relative to the input class's package and read as ISO-8859-1.
        template = Template.load(inputClass.getResourceAsStream(getTemplateName(inputClass)), TEMPLATE_CHARSET);
    }

    /**
     * Copies the template structure and returns it.
     * @return the copied template structure
     */
    public Template getTemplate() {
        return template.copyStructure();
    }

    private String getTemplateName(Class<?> inputClass) {
        // Every "word." segment is stripped. For example,
        // "jalnotia.workspace.question.domain.input.TextInput" becomes "TextInput.html".
        return inputClass.getName().replaceAll("\\w+\\.", "") + ".html";
    }
}
