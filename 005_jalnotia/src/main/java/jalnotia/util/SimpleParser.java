package jalnotia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads keyword files such as the admin menu files /jalnotia/sse/&lt;module&gt;.menu (UTF-8).
 * <p>
 * The text is a list of entities. An entity is a keyword (a bare word) followed by its values:
 * integers, strings in double quotes (<code>\"</code> and <code>\\</code> escape) and at most
 * one record <code>{ entities }</code>. Any other bare word is a keyword; the caller gives the
 * known keywords, and an entity's keyword is the index of its word in that array (-1 for a word
 * not in it, which callers skip). '#' starts a comment to the end of the line. Example:
 * <pre>
 * labelresource "jalnotia.sse.labels"      # optional; label bundle for the titles (Nav)
 * menu {
 *     title "products"                     # label key of the menu title
 *     cardtable 1                          # tab set number; script name "menu1"
 *     xpos 130                             # x position of the title (else 50 after the last)
 *     width 150                            # width of the drop-down (else 125)
 *     help "productmenu"                   # help id shown on the tab set
 *     item { text "product_list" link "P010" zone "product" }
 *     item { ctext "More" menu { item { text "x" link "javascript:f()" } } }
 *     card { text "product_list" tablink "P010" zone "product" help "P010" }
 * }
 * menu { notdropdown cardtable 404 card { text "settings" tablink "P404" } }
 * </pre>
 * In a menu: notdropdown (no values) keeps it out of the menu bar and leaves only its tab set;
 * items are the drop-down entries (text is a label key, ctext a literal text, link the target
 * in the main frame, zone the access right needed, an inner menu a submenu); cards are the tabs
 * of tab set "cardtable", numbered 1, 2, ... in file order (text/ctext, tablink, zone, help).
 */
public class SimpleParser
{
    private static final Character OPEN = Character.valueOf('{');
    private static final Character CLOSE = Character.valueOf('}');

    private String[] words;
    private PushbackReader in;
    private int line = 1;
    /** A token read one too far, to be read again. */
    private Object pushed;

    /**
     * @throws NullPointerException if the stream is null (no such file)
     */
    public SimpleParser(String[] words, InputStream in) throws IOException
    {
        this.words = words;
        this.in = new PushbackReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Returns the next top-level entity, or null at the end of the text.
     */
    public Entity readEntity() throws IOException, ParseException
    {
        Object token = nextToken();
        if (token == null)
        {
            return null;
        }
        return readEntity(token);
    }

    private Entity readEntity(Object token) throws IOException, ParseException
    {
        if (!(token instanceof Word))
        {
            throw new ParseException("Keyword expected at line " + line + ": " + token, line);
        }
        Entity entity = new Entity(indexOf(((Word) token).text));
        for (token = nextToken(); token != null; token = nextToken())
        {
            if (token instanceof String)
            {
                entity.values.add((String) token);
            }
            else if (OPEN.equals(token) && entity.record == null)
            {
                entity.record = readRecord();
            }
            else
            {
                push(token);
                break;
            }
        }
        return entity;
    }

    private Record readRecord() throws IOException, ParseException
    {
        Record record = new Record();
        for (Object token = nextToken(); !CLOSE.equals(token); token = nextToken())
        {
            if (token == null)
            {
                throw new ParseException("Missing } at the end", line);
            }
            record.entities.add(readEntity(token));
        }
        return record;
    }

    private int indexOf(String word)
    {
        for (int i = 0; i < words.length; i++)
        {
            if (words[i].equals(word))
            {
                return i;
            }
        }
        return -1;
    }

    /** A bare word that is not a number. */
    private static class Word
    {
        String text;

        Word(String text)
        {
            this.text = text;
        }

        public String toString()
        {
            return text;
        }
    }

    private void push(Object token)
    {
        pushed = token;
    }

    /**
     * Returns a Word, a String (quoted string or integer), the Character '{' or '}', or null at
     * the end.
     */
    private Object nextToken() throws IOException, ParseException
    {
        if (pushed != null)
        {
            Object token = pushed;
            pushed = null;
            return token;
        }
        int c = read();
        while (c == '#' || (c >= 0 && Character.isWhitespace(c)))
        {
            if (c == '#')
            {
                while (c >= 0 && c != '\n')
                {
                    c = read();
                }
            }
            c = read();
        }
        if (c < 0)
        {
            return null;
        }
        if (c == '{' || c == '}')
        {
            return Character.valueOf((char) c);
        }
        StringBuilder text = new StringBuilder();
        if (c == '"')
        {
            for (c = read(); c != '"'; c = read())
            {
                if (c == '\\')
                {
                    c = read();
                }
                if (c < 0)
                {
                    throw new ParseException("Unterminated string at line " + line, line);
                }
                text.append((char) c);
            }
            return text.toString();
        }
        while (c >= 0 && !Character.isWhitespace(c) && c != '{' && c != '}' && c != '"' && c != '#')
        {
            text.append((char) c);
            c = read();
        }
        if (c >= 0)
        {
            in.unread(c);
            if (c == '\n')
            {
                line--;
            }
        }
        return text.toString().matches("-?\\d+") ? (Object) text.toString() : new Word(text.toString());
    }

    private int read() throws IOException
    {
        int c = in.read();
        if (c == '\n')
        {
            line++;
        }
        return c;
    }

    /**
     * A keyword with its values and record.
     */
    public static class Entity
    {
        private int keyword;
        private List<String> values = new ArrayList<String>();
        private Record record;

        Entity(int keyword)
        {
            this.keyword = keyword;
        }

        /** The index of the keyword in the words array, -1 if it is not there. */
        public int getKeyword()
        {
            return keyword;
        }

        /** @throws ParseException if the entity has no record */
        public Record getRecord() throws ParseException
        {
            if (record == null)
            {
                throw new ParseException("No record after keyword " + keyword, 0);
            }
            return record;
        }

        /** The values (strings and integers as text). */
        public String[] getStringArray()
        {
            return values.toArray(new String[values.size()]);
        }

        /** @throws ParseException if the first value is missing or not an integer */
        public int getInt() throws ParseException
        {
            try
            {
                return Integer.parseInt(values.get(0));
            }
            catch (RuntimeException e)
            {
                throw new ParseException("No integer after keyword " + keyword, 0);
            }
        }
    }

    /**
     * The entities between { and }.
     */
    public static class Record
    {
        private List<Entity> entities = new ArrayList<Entity>();

        /** Whether the record holds an entity with the keyword. */
        public boolean isSet(int keyword)
        {
            return getFirst(keyword) != null;
        }

        private Entity getFirst(int keyword)
        {
            for (Entity entity : entities)
            {
                if (entity.keyword == keyword)
                {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Returns the first entity with the keyword, or null if there is none and it is not
         * required.
         */
        public Entity getEntityByKeyword(int keyword, boolean required) throws ParseException
        {
            Entity entity = getFirst(keyword);
            if (entity == null && required)
            {
                throw new ParseException("Missing keyword " + keyword, 0);
            }
            return entity;
        }

        /**
         * Returns the first value of the first entity with the keyword, or null if there is none
         * and it is not required.
         */
        public String getString(int keyword, boolean required) throws ParseException
        {
            Entity entity = getFirst(keyword);
            if (entity == null || entity.values.isEmpty())
            {
                if (required)
                {
                    throw new ParseException("Missing value for keyword " + keyword, 0);
                }
                return null;
            }
            return entity.values.get(0);
        }

        /** The integer of the first entity with the keyword. */
        public int getInt(int keyword) throws ParseException
        {
            return getEntityByKeyword(keyword, true).getInt();
        }

        /**
         * Returns the record of the first entity with the keyword, or null if there is none and
         * it is not required.
         */
        public Record getRecord(int keyword, boolean required) throws ParseException
        {
            Entity entity = getEntityByKeyword(keyword, required);
            return entity == null ? null : entity.getRecord();
        }

        /** The records of all entities with the keyword, in file order; null if there are none. */
        public Record[] getRecords(int keyword)
        {
            List<Record> records = new ArrayList<Record>();
            for (Entity entity : entities)
            {
                if (entity.keyword == keyword && entity.record != null)
                {
                    records.add(entity.record);
                }
            }
            return records.isEmpty() ? null : records.toArray(new Record[records.size()]);
        }
    }
}
