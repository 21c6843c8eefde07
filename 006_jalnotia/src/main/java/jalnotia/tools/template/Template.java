package jalnotia.tools.template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A text template with variables and repeatable blocks.
 * <p>
 * Syntax:
 * <ul>
 * <li><code>$name$</code> is a variable; a name is made of letters, digits, '_', '.' and '-'
 * (e.g. <code>$product.id$</code>). A '$' not starting such a name stays as it is. A variable
 * that has no value writes as the empty string.</li>
 * <li>A line <code>#block name</code> starts a block and a line <code>#endblock</code> ends it.
 * Blocks nest. The directive lines (with their line ends) are not written; spaces around them are
 * ignored. A missing #endblock is closed at the end of the text.</li>
 * <li>A line <code>#breakpoint N html</code> inside a block writes the html between every N
 * writes of the block (before the N+1st, 2N+1st, ... copy). The html runs to the next directive
 * line, so it may span lines.</li>
 * </ul>
 * Use: set the variables of a template or block, then {@link #write()} it; every write adds one
 * filled copy of the block to what its parent writes next, so a block written in a loop repeats
 * and a block never written is left out. A write clears the variables set with setVariable, so
 * each copy is filled afresh; global variables (setGlobalVariable...) go to the block and all its
 * inner blocks and stay until they are set again. setVariable and setVariablesFromSource reach the
 * variables of this block only, not those of inner blocks. After the top template is written,
 * {@link #toString()} gives the text. getBlock and getBlocks look one level down; for a block that
 * is not there getBlock gives an empty stand-in (writing it shows nothing) and getBlockOnlyIfExist
 * gives null. A value filter (e.g. HtmlEscapeValueFilter) changes the values set while it is on.
 */
public class Template
{
    private static Logger logger = Logger.getLogger(Template.class);

    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_.\\-]+)\\$");

    private String name;
    /** String, Variable or Template (an inner block), in text order. */
    private List<Object> parts = new ArrayList<Object>();
    private Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
    private Map<String, String> globals = new HashMap<String, String>();
    private StringBuilder output = new StringBuilder();
    private int writes;
    private int breakEvery;
    private String breakHtml = "";
    private ValueFilter filter;

    private Template(String name)
    {
        this.name = name;
    }

    /**
     * Reads a template from the URL.
     * @throws RuntimeException if it cannot be read
     */
    public static Template load(URL url, String charset)
    {
        try
        {
            return load(url.openStream(), charset);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot read template " + url, e);
        }
    }

    /**
     * Reads a template from the stream and closes it.
     * @throws RuntimeException if it cannot be read
     */
    public static Template load(InputStream in, String charset)
    {
        try
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;)
                {
                    bytes.write(buffer, 0, n);
                }
                return createTemplate(bytes.toString(charset));
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot read template", e);
        }
    }

    /**
     * Parses the template text (see the class comment for the syntax); null is an empty text.
     */
    public static Template createTemplate(String text)
    {
        text = text == null ? "" : text;
        List<Template> open = new ArrayList<Template>();
        open.add(new Template(null));
        Template breakBlock = null;
        for (int start = 0; start < text.length();)
        {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end + 1;
            String line = text.substring(start, end);
            start = end;
            String directive = line.trim();
            Template current = open.get(open.size() - 1);
            if (isDirective(directive, "#block") && directive.length() > 6)
            {
                Template block = new Template(directive.substring(6).trim().split("\\s+")[0]);
                current.parts.add(block);
                open.add(block);
                breakBlock = null;
            }
            else if (isDirective(directive, "#endblock"))
            {
                if (open.size() > 1)
                {
                    open.remove(open.size() - 1);
                }
                breakBlock = null;
            }
            else if (isDirective(directive, "#breakpoint"))
            {
                String[] words = directive.substring(11).trim().split("\\s", 2);
                try
                {
                    current.breakEvery = Integer.parseInt(words[0]);
                }
                catch (NumberFormatException e)
                {
                    current.breakEvery = 0;
                }
                current.breakHtml = words.length > 1 ? words[1] : "";
                breakBlock = current;
            }
            else if (breakBlock != null)
            {
                // a further line of the breakpoint html
                breakBlock.breakHtml += "\n" + line.replaceFirst("\r?\n$", "");
            }
            else
            {
                current.addText(line);
            }
        }
        return open.get(0);
    }

    private static boolean isDirective(String line, String keyword)
    {
        return line.startsWith(keyword)
            && (line.length() == keyword.length() || Character.isWhitespace(line.charAt(keyword.length())));
    }

    private void addText(String text)
    {
        Matcher m = VARIABLE.matcher(text);
        int last = 0;
        while (m.find())
        {
            if (m.start() > last)
            {
                parts.add(text.substring(last, m.start()));
            }
            Variable variable = variables.get(m.group(1));
            if (variable == null)
            {
                variable = new Variable(m.group(1));
                variables.put(variable.getName(), variable);
            }
            parts.add(variable);
            last = m.end();
        }
        if (last < text.length())
        {
            parts.add(text.substring(last));
        }
    }

    /**
     * Returns a new, empty template with the same text, variables and blocks (no values, nothing
     * written, no filter).
     */
    public Template copyStructure()
    {
        Template copy = new Template(name);
        copy.breakEvery = breakEvery;
        copy.breakHtml = breakHtml;
        for (Object part : parts)
        {
            if (part instanceof Variable)
            {
                String varName = ((Variable) part).getName();
                Variable variable = copy.variables.get(varName);
                if (variable == null)
                {
                    variable = new Variable(varName);
                    copy.variables.put(varName, variable);
                }
                copy.parts.add(variable);
            }
            else if (part instanceof Template)
            {
                copy.parts.add(((Template) part).copyStructure());
            }
            else
            {
                copy.parts.add(part);
            }
        }
        return copy;
    }

    /**
     * Sets the variable of this block (not of inner blocks) for the next write. The value goes
     * through the value filter; a null value or an unknown name changes nothing.
     */
    public void setVariable(String name, String value)
    {
        Variable variable = variables.get(name);
        if (variable != null && value != null)
        {
            variable.setValue(filter(value));
        }
    }

    /**
     * Asks the source for every variable of this block (not of inner blocks) and sets those it
     * gives a value for.
     */
    public void setVariablesFromSource(ValueSource source) throws Exception
    {
        for (Variable variable : variables.values())
        {
            String value = filter(source.getValue(variable.getName()));
            if (value != null)
            {
                variable.setValue(value);
            }
        }
    }

    /**
     * Sets the variable in this block and all inner blocks, and keeps it over writes.
     */
    public void setGlobalVariable(String name, String value)
    {
        Variable variable = variables.get(name);
        if (variable != null && value != null)
        {
            String filtered = filter(value);
            globals.put(name, filtered);
            variable.setValue(filtered);
        }
        for (Template block : blocks())
        {
            block.setGlobalVariable(name, value);
        }
    }

    /**
     * Like setGlobalVariable for every variable of this block and its inner blocks that the
     * source gives a value for.
     */
    public void setGlobalVariablesFromSource(ValueSource source) throws Exception
    {
        for (Variable variable : variables.values())
        {
            String value = filter(source.getValue(variable.getName()));
            if (value != null)
            {
                globals.put(variable.getName(), value);
                variable.setValue(value);
            }
        }
        for (Template block : blocks())
        {
            block.setGlobalVariablesFromSource(source);
        }
    }

    /**
     * Sets the filter for the values set from now on, in this block and all inner blocks; null
     * ends filtering.
     */
    public void setValueFilter(ValueFilter filter)
    {
        this.filter = filter;
        for (Template block : blocks())
        {
            block.setValueFilter(filter);
        }
    }

    private String filter(String value)
    {
        return filter == null || value == null ? value : filter.filter(value);
    }

    /**
     * Returns the first inner block (one level down) of that name. If there is none, a new empty
     * block that belongs to no template is returned, so writing it has no effect.
     */
    public Template getBlock(String name)
    {
        Template block = getBlockOnlyIfExist(name);
        if (block == null)
        {
            logger.debug("No block " + name + " in template block " + this.name);
            block = new Template(name);
        }
        return block;
    }

    /**
     * Returns the first inner block (one level down) of that name, or null if there is none.
     */
    public Template getBlockOnlyIfExist(String name)
    {
        List<Template> blocks = getBlocks(name);
        return blocks.isEmpty() ? null : blocks.get(0);
    }

    /**
     * Returns all inner blocks (one level down) of that name, in text order; empty if none.
     */
    public List<Template> getBlocks(String name)
    {
        List<Template> found = new ArrayList<Template>();
        for (Template block : blocks())
        {
            if (block.name.equals(name))
            {
                found.add(block);
            }
        }
        return found;
    }

    private List<Template> blocks()
    {
        List<Template> blocks = new ArrayList<Template>();
        for (Object part : parts)
        {
            if (part instanceof Template)
            {
                blocks.add((Template) part);
            }
        }
        return blocks;
    }

    /**
     * Adds one filled copy of this block (with what its inner blocks have written since) to its
     * output, then clears the inner blocks' output and the variables that are not global.
     */
    public void write()
    {
        if (breakEvery > 0 && writes > 0 && writes % breakEvery == 0)
        {
            output.append(breakHtml);
        }
        for (Object part : parts)
        {
            if (part instanceof Template)
            {
                Template block = (Template) part;
                output.append(block.output);
                block.output.setLength(0);
                block.writes = 0;
            }
            else
            {
                output.append(part);
            }
        }
        writes++;
        for (Variable variable : variables.values())
        {
            String global = globals.get(variable.getName());
            variable.setValue(global == null ? "" : global);
        }
    }

    /**
     * Returns what has been written and not yet taken by the parent block; for the top template,
     * the whole text after write().
     */
    public String toString()
    {
        return output.toString();
    }
}
