/*
 * Builds a GUIContext of field infos that tie request parameters to bean properties through a
 * PropertyBasedModelModifier and an editor, then runs the cycle makeFields, hasBeenEdited,
 * commitFields, and writeEditors or revertFields. makeFields reads the bean and the request,
 * commitFields writes back only when every field is valid, and writeEditors fills each field's
 * html into a template at $id$. LABELS turns every key into [key], so labels and messages show up
 * in the asserted html by their keys.
 */
package jalnotia.gui.html.fieldbased;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.tools.template.Template;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.util.LabelProvider;
import jalnotia.util.LabelResource;

/** Editing a bean through the fields of a GUIContext, as the admin's settings pages do. */
public class GUIContextTest {

    /**
     * The defaults give the first render something to check: the & tests escaping, true shows as
     * checked and EN selects its option. rows has only a getter, so the container test changes the
     * list in place.
     */
    public static class Bean {
        private String name = "Ann & co";
        private int amount = 3;
        private boolean active = true;
        private String lang = "EN";
        private List<Bean> rows = new ArrayList<Bean>();
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAmount() { return amount; }
        public void setAmount(int amount) { this.amount = amount; }
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
        public String getLang() { return lang; }
        public void setLang(String lang) { this.lang = lang; }
        public List<Bean> getRows() { return rows; }
    }

    /**
     * Any key in any language comes back bracketed, e.g. bean_name as [bean_name], so no label
     * files are needed.
     */
    private static final LabelResource LABELS = new LabelResource(new LabelProvider() {
        public String getLabel(String key, String lang) { return "[" + key + "]"; }
    }, "en");

    /**
     * The label key is bean_ plus the id, which is why the name field shows [bean_name]; the
     * property is read and written through the setter.
     */
    private static FieldInfo field(String id, String property, PropertySetter setter,
                                   jalnotia.gui.html.fieldbased.editor.WebEditor editor) {
        return new FieldInfo(id, "bean_" + id, new PropertyBasedModelModifier(property, setter), editor);
    }

    private static GUIContext context() throws Exception {
        PropertySetter setter = new IntrospectionPropertySetter(Bean.class);
        GUIContext context = new GUIContext();
        context.addFieldInfo(field("name", "name", setter, new TextEditor().setSize(20)));
        // Refuses 0 with the given message key, while "x" fails earlier with not_valid_integer, as
        // the assertions below expect.
        context.addFieldInfo(field("amount", "amount", setter, new TextEditor().setFormatter(
            new IntegerFormatter().acceptOnlyStrictlyPositive("integer_must_be_strictly_positive"))));
        context.addFieldInfo(field("active", "active", setter, new BooleanEditor()));
        // The select markup comes from a template file next to SelectEditor, read as ISO-8859-1.
        SelectEditor lang = new SelectEditor(Template.load(
            SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html"), "ISO-8859-1"));
        // Each option has a value and a label key; the option whose value equals the bean's lang
        // is rendered selected.
        lang.addOption(new DefaultSelectOption("FI", "lang_fin"));
        lang.addOption(new DefaultSelectOption("EN", "lang_eng"));
        context.addFieldInfo(field("lang", "lang", setter, lang));
        return context;
    }

    private static String render(GUIContext context, Map fields) {
        // $label.bean_name$ takes the label and each $id$ the editor of that field; write is
        // called before toString reads the result.
        Template template = Template.createTemplate("$label.bean_name$ $name$|$amount$|$active$|$lang$");
        context.writeEditors(fields, template);
        template.write();
        return template.toString();
    }

    private static HttpServletRequestMock post(String name, String amount, String active, String lang) {
        HttpServletRequestMock mock = new HttpServletRequestMock();
        mock.setParameter("name", name);
        mock.setParameter("amount", amount);
        mock.setParameter("active", active);
        mock.setParameter("lang", lang);
        return mock;
    }

    @Test
    public void valuesAreShownPostedAndCommittedAndBadIntegersRefused() throws Exception {
        GUIContext context = context();
        Bean bean = new Bean();

        // shown: escaped texts, label, checked box, selected option
        Map fields = context.makeFields(bean, LABELS, (HttpServletRequest) new HttpServletRequestMock().getMockRequest());
        // The request has no parameters, so no field counts as edited and every editor shows the
        // bean's value.
        assertFalse(context.hasBeenEdited(fields));
        String html = render(context, fields);
        assertTrue(html, html.startsWith("[bean_name] <input size='20' value='Ann &amp; co' name='name'"));
        assertTrue(html, html.contains("value='3'"));
        assertTrue(html, html.contains("checked"));
        assertTrue(html, html.contains("<option value=\"EN\" selected>[lang_eng]</option>"));
        // The editor's own toString puts label, line break and input together, unlike the
        // template, which places the label itself.
        assertTrue(((Field) fields.get("name")).getEditor().toString().startsWith("[bean_name]<br/><input"));

        // a posted bad integer: nothing is committed, the text is shown again with its message
        fields = context.makeFields(bean, LABELS, (HttpServletRequest) post("Bob", "x", "false", "FI").getMockRequest());
        // Fields are committed together: "x" cannot be parsed, so commitFields returns false and
        // even the valid name Bob is not set.
        assertTrue(context.hasBeenEdited(fields));
        assertFalse(context.commitFields(fields));
        assertEquals("Ann & co", bean.getName());
        html = render(context, fields);
        // The refused text is shown again as posted, not the bean's 3.
        assertTrue(html, html.contains("value='x'"));
        assertTrue(html, html.contains("[not_valid_integer]"));
        fields = context.makeFields(bean, LABELS, (HttpServletRequest) post("Bob", "0", "false", "FI").getMockRequest());
        assertFalse(context.commitFields(fields));
        assertTrue(render(context, fields).contains("[integer_must_be_strictly_positive]"));

        // a good post is committed and then shown from the bean
        fields = context.makeFields(bean, LABELS, (HttpServletRequest) post("Bob", " 7", "false", "FI").getMockRequest());
        // The leading space of " 7" is accepted and 7 stored; "false" clears the box and FI
        // changes lang.
        assertTrue(context.commitFields(fields));
        assertEquals("Bob", bean.getName());
        assertEquals(7, bean.getAmount());
        assertFalse(bean.isActive());
        assertEquals("FI", bean.getLang());
        html = render(context, fields);
        assertTrue(html, html.contains("value='7'") && !html.contains("checked"));

        // reverting drops what was posted
        fields = context.makeFields(bean, LABELS, (HttpServletRequest) post("Eve", "8", "true", "EN").getMockRequest());
        // Reverting drops the posted Eve values, so the commit afterwards writes the bean's own
        // values back and the name stays Bob.
        context.revertFields(fields);
        assertFalse(context.hasBeenEdited(fields));
        assertTrue(context.commitFields(fields));
        assertEquals("Bob", bean.getName());
    }

    @Test
    public void containerRowsAreEditedDeletedMovedAndAdded() throws Exception {
        PropertySetter setter = new IntrospectionPropertySetter(Bean.class);
        GUIContext context = new GUIContext();
        // Row fields are named rows_index_column; the editor adds delete, move and add controls,
        // and the rows come from the bean stored under "bean" in the map given to makeFields.
        context.addFieldInfo(new ContainerFieldInfo("rows", "bean_rows", new PropertyBasedModelModifier("rows", setter),
                new ContainerEditor().enableAdd(Bean.class, "add").enableDelete("delete")
                    .enableMove("move", "up.gif", "up", "down.gif", "down"))
            .addColumn(field("name", "name", setter, new TextEditor()))
            .setBeanId("bean"));
        Bean bean = new Bean();
        for (String name : new String[] { "a", "b", "c" }) {
            Bean row = new Bean();
            row.setName(name);
            bean.getRows().add(row);
        }
        Map beans = new java.util.HashMap();
        beans.put("bean", bean);

        HttpServletRequestMock mock = new HttpServletRequestMock();
        // Posted changes: row 0 (a) deleted, row 1 renamed B, row 2 (c) moved up, and a new row
        // added; the expected order c, B, new row follows from these.
        mock.setParameter("rows_0_name", "a");
        mock.setParameter("rows_1_name", "B");
        mock.setParameter("rows_0_delete", "true");
        // An image button posts the click's coordinates as name.x and name.y, so the move is
        // recognised by the .x parameter.
        mock.setParameter("rows_2_up.x", "1");
        mock.setParameter("rows_add", "[add]");
        Map fields = context.makeFields(beans, LABELS, (HttpServletRequest) mock.getMockRequest());
        assertTrue(context.hasBeenEdited(fields));
        assertTrue(context.commitFields(fields));
        assertEquals(3, bean.getRows().size());
        assertEquals("c", bean.getRows().get(0).getName());
        assertEquals("B", bean.getRows().get(1).getName());
        // The added row is a fresh Bean, hence its default name.
        assertEquals("Ann & co", bean.getRows().get(2).getName());

        String html = ((Field) fields.get("rows")).getEditor().toString();
        // The html after the commit has a third row, rows_2_name, and still offers the add button.
        assertTrue(html, html.contains("name='rows_2_name'") && html.contains("name='rows_add'"));
    }
}
