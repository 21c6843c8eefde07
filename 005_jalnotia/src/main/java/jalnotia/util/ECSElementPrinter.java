package jalnotia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.ecs.Element;

public class ECSElementPrinter {

    /**
     * Returns the element's HTML. It is written through a character writer, so characters outside
     * ASCII are kept as they are (ECS's own toString goes through bytes).
     */
    public static String elementToString(Element element) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        element.output(writer);
        writer.flush();
        return out.toString();
    }
}
