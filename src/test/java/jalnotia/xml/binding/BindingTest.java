/*
 * Round-trips objects through the binding layer using the mapping document in MAPPING. The test
 * marshals a hand-built Order and compares the output text exactly with XML. It then unmarshals a
 * changed copy into a ListObjectSink and checks each property, including the case where the item
 * factory returns a shared object that must not be updated.
 */
package jalnotia.xml.binding;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import jalnotia.xml.binding.mapping.MappingLoader;

/** Writing and reading objects through a mapping file, as the open interface exports and imports. */
public class BindingTest {

    /**
     * The mapping binds id to an attribute, items to repeated item elements, and note and tags to
     * elements inside the info wrapper.
     */
    public static class Order {
        private Long id;
        private String note;
        private List<Item> items;
        private Map<String, String> tags;
        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public List<Item> getItems() { return items; }
        public void setItems(List<Item> items) { this.items = items; }
        public Map<String, String> getTags() { return tags; }
        public void setTags(Map<String, String> tags) { this.tags = tags; }
    }

    public static class Item {
        private String code;
        private int qty;
        private String text;
        /**
         * ItemFactory uses this constructor for every item other than code "x".
         */
        public Item() { }
        Item(String code, int qty, String text) { this.code = code; this.qty = qty; this.text = text; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    /** Hands out one shared item for code "x" that the document may not change. */
    public static class ItemFactory implements ObjectFactory {
        static final Item SHARED = new Item("x", 5, "kept");
        /**
         * Receives the attributes of the element being read. For code "x" it returns the shared
         * instance with updates turned off, so values from the document are not applied to it.
         */
        public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) {
            if ("x".equals(attributes.get("code"))) {
                return new ObjectContainer(SHARED).setUpdateEnabled(false);
            }
            return new ObjectContainer(new Item());
        }
        public void saveObject(Object object) { }
    }

    /**
     * The info element has no property and only groups note and tag. Each tag becomes a map entry
     * keyed by its key attribute. With ignore='0', a qty of 0 is left out when writing and stays 0
     * when absent on reading. The characters entry maps element text to text.
     */
    private static final String MAPPING = "<mappings>"
            + "<mapping class='jalnotia.xml.binding.BindingTest$Order' name='order' namespace='urn:test'>"
            + "  <attribute name='id' property='id' type='java.lang.Long'/>"
            + "  <element name='item' property='items' type='jalnotia.xml.binding.BindingTest$Item' collection='list'/>"
            + "  <element name='info'>"
            + "    <element name='note' property='note' type='string'/>"
            + "    <element name='tag' property='tags' type='string' collection='map' map-key='key'/>"
            + "  </element>"
            + "</mapping>"
            + "<mapping class='jalnotia.xml.binding.BindingTest$Item' name='item'"
            + "    factory='jalnotia.xml.binding.BindingTest$ItemFactory'>"
            + "  <attribute name='code' property='code' type='string'/>"
            + "  <attribute name='qty' property='qty' type='integer' ignore='0'/>"
            + "  <characters property='text' type='string'/>"
            + "</mapping></mappings>";

    /**
     * The first item has qty 0, so it gets no qty attribute, and its code and text are escaped.
     * The second item has no text, so it is written as an empty element.
     */
    private static final String XML = "<?xml version=\"1.0\"?><order xmlns=\"urn:test\" id=\"7\">"
            + "<item code=\"a&amp;b\">x &lt; y</item><item code=\"c\" qty=\"2\"/>"
            + "<info><note>hi</note><tag key=\"k\">v</tag></info></order>";

    @Test
    public void marshalsAndUnmarshalsThroughMappingFile() throws Exception {
        // Both the Marshaller and the Unmarshaller use this one map of mappings.
        Map mappings = MappingLoader.loadMappings(new ByteArrayInputStream(MAPPING.getBytes()));

        Order order = new Order();
        order.setId(7L);
        order.setNote("hi");
        order.setItems(Arrays.asList(new Item("a&b", 0, "x < y"), new Item("c", 2, null)));
        order.setTags(Collections.singletonMap("k", "v"));
        StringWriter out = new StringWriter();
        new Marshaller(mappings).marshal(order, out, false);
        assertEquals(XML, out.toString());

        ListObjectSink sink = new ListObjectSink();
        // Changing the second item's code to "x" makes the factory return SHARED with updates
        // disabled, so the document's qty="2" is not applied.
        new Unmarshaller(mappings).unmarshal(new StringReader(XML.replace("code=\"c\"", "code=\"x\"")), sink);
        // The sink collects the top-level objects read, and the order is the only one.
        Order read = (Order) sink.getList().get(0);
        assertEquals(Long.valueOf(7), read.getId());
        assertEquals("hi", read.getNote());
        assertEquals(Collections.singletonMap("k", "v"), read.getTags());
        assertEquals(2, read.getItems().size());
        Item first = read.getItems().get(0);
        assertEquals("a&b", first.getCode());
        // The first item has no qty attribute, so qty keeps its default of 0.
        assertEquals(0, first.getQty());
        assertEquals("x < y", first.getText());
        // an object whose container disables updates keeps its values
        assertEquals(ItemFactory.SHARED, read.getItems().get(1));
        assertEquals(5, ItemFactory.SHARED.getQty());
    }
}
