/*
 * Database upgrade to version 19011 that links each OrderAnswer row to a Question row and a
 * QuestionVersion row. It creates those rows, with their QuestionSetting rows, when no existing
 * one fits. execute makes two passes over OrderAnswer in id order. The first pass finds or inserts
 * a Question, rewrites comma-separated answers of type 104 and stores questionId. The second reads
 * that stored questionId, finds or inserts a version matching the answer's label and settings, and
 * stores questionVersionId. Both passes remap types of 100 and above by inputType in the same way,
 * and getNumber supplies a fresh question number when a new Question's number is taken.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.util.Utils;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Extends DatabaseUpgrade, reporting 19011 as its target version and an empty instruction text;
 * all data changes happen in execute and the private helpers it calls.
 */
public class Upgrade_19011_OrderAnswer extends DatabaseUpgrade
{
    /**
     * Separator used in multiselect questions
     */
    private static final String SEPARATOR = "¤¤";

    /**
     * Version
     */
    private static final long version = 19011;

    /**
     * Upgrade instruction
     */
    private static final String instructions = "";


    /**
     * The two passes must run in this order: insertMissingQuestionVersions reads
     * OrderAnswer.questionId, which insertMissingQuestions writes for every answer row. Swapping
     * the calls would look up versions under unset or stale question ids.
     */
    @Override
    public void execute( Connection con ) throws Exception
    {
        insertMissingQuestions(con);
        insertMissingQuestionVersions(con);
    }

    /**
     * Insert missing questions
     * @param con
     * @throws Exception
     */
    private void insertMissingQuestions(Connection con) throws Exception
    {
        // For each answer, a Question is chosen by matching the unmapped question number against
        // Question.typeId and the remapped type against discriminatorType. Statements and result
        // sets opened per row are closed in inner finally blocks, so only the outer cursor and the
        // update statement stay open across iterations.
        ResultSet answers = null;
        PreparedStatement updateQuestionId = null;
        Statement stmt = null;

        try
        {
            // Prepared once and reused for every answer row; parameter 1 is the resolved question
            // id and parameter 2 the answer id.
            updateQuestionId = con.prepareStatement("update OrderAnswer set questionId = ? where id = ?");
            stmt = con.createStatement();
            // Ordering by id makes the pass deterministic, which matters because a Question
            // inserted for an earlier answer can be matched by a later answer with the same number
            // and type.
            answers = stmt.executeQuery("select * from OrderAnswer order by id");

            while (answers.next())
            {
                // Stays null unless the answer needs its separators rewritten, and that alone
                // decides whether an answer update is issued for this row.
                String newMultiSelectValue = null;
                String answer = answers.getString("answer");
                Long answerId = answers.getLong("id");
                String label = answers.getString("question");
                String settings = answers.getString("settings");
                // Keeps the original, unmapped questionType as the question number; typeId below
                // starts from the same value but may be remapped.
                Long questionNumber = new Long(answers.getInt("questionType"));
                int typeId = answers.getInt("questionType");
                // map the old input type to the question type id
                if(typeId>=100) {
                    // Example: questionType 120 with inputType 2 gives typeId 103, while
                    // questionNumber stays 120. Types below 100 keep their own value as typeId.
                    int inputTypeId = answers.getInt("inputType");
                    switch (inputTypeId) {
                        case 0:
                            typeId = 102;
                            break;
                        case 1:
                            typeId = 101;
                            break;
                        case 2:
                            typeId = 103;
                            break;
                        case 3:
                            typeId = 100;
                            break;
                        case 4:
                            typeId = 104;
                            break;
                        // Any inputType outside 0 to 4 falls back to 102, the same result as
                        // inputType 0.
                        default:
                            typeId = 102;
                            break;
                    }
                }


                // These are opened for each answer row and released in the finally block below,
                // before any insert or update for the row runs.
                Statement findQuestion = null;
                ResultSet question = null;
                // Null means no existing question has been chosen yet; it decides below whether a
                // new Question must be inserted.
                Long questionId = null;
                try
                {
                    // A scroll-insensitive cursor is needed because the rows are walked up to
                    // three times, with beforeFirst rewinding between walks; a forward-only cursor
                    // would not allow the rewind.
                    findQuestion = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    question = findQuestion.executeQuery("select id from Question where typeId = " + questionNumber + " and discriminatorType = "+typeId);

                    // Counts candidates first, so the version comparison below runs only when more
                    // than one Question fits.
                    long rows = 0;
                    while (question.next())
                    {
                        rows++;
                    }

                    question.beforeFirst();
                    // if more than one question get the correct one
                    if (rows > 1)
                    {
                        // These two variables are reassigned for each candidate and closed in the
                        // inner finally, so each iteration releases its own statement.
                        Statement stmt2 = null;
                        ResultSet versions = null;
                        while (question.next())
                        {
                            try
                            {
                                stmt2 = con.createStatement();
                                // Each candidate's versions are scanned in whatever order the
                                // database returns them.
                                versions = stmt2.executeQuery("select * from QuestionVersion where questionId = " + question.getLong("id"));
                                while (versions.next())
                                {
                                    String versionLabel = versions.getString("label");
                                    String versionSettings = versions.getString("settings");
                                    // Settings count as equal when both are null or both hold the
                                    // same text, and the label must match exactly. No break
                                    // follows a match, so when several candidates or versions
                                    // match, the last one read wins.
                                    if (label.equals(versionLabel) && (settings == null ? versionSettings == null : settings.equals(versionSettings)))
                                    {
                                        questionId = question.getLong("id");
                                    }
                                }
                            }
                            finally
                            {
                                if (stmt2 != null)
                                    stmt2.close();
                                if (versions != null)
                                    versions.close();
                            }
                        }
                    }

                    // Rewinds so the fallback below can read the first candidate again.
                    question.beforeFirst();

                    // Takes the first candidate when exactly one row exists, or when none of
                    // several candidates had a matching version. With zero rows questionId stays
                    // null and a new Question is inserted.
                    if (questionId == null && question.next())
                    {
                        questionId = question.getLong("id");
                    }
                }
                finally
                {
                    if (findQuestion != null)
                        findQuestion.close();
                    if (question != null)
                        question.close();
                }

                // If still no questionId a new question.
                if (questionId == null)
                {
                    // Reached only when no Question has this number and remapped type.
                    PreparedStatement insertNewQuestion = null;
                    try
                    {
                        // Inserts a hidden question with no collection, no position and every
                        // enabled flag off. discriminatorType receives the remapped type,
                        // usedInMatchingEnabled 0, and typeId the question number.
                        insertNewQuestion = con.prepareStatement(
                                "insert into Question " +
                                        "(clientMode," +
                                        "collectionId," +
                                        "customerEnabled," +
                                        "orderEnabled," +
                                        "position," +
                                        "required," +
                                        "discriminatorType," +
                                        "usedInMatchingEnabled," +
                                        "typeId) " +
                                        "values ('HIDDEN', null, 0, 0, null, 0, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

                        // Converts the int type to a Long for the comparison and the setLong call
                        // that follow.
                        Long type = Long.parseLong(typeId + "");
                        // Only remapped types can reach 100, so questions below 100 keep their
                        // number. A number is replaced by getNumber only when another Question
                        // already uses it as typeId.
                        if(type>=100)
                            questionNumber = getNumber(con, questionNumber, type);
                        insertNewQuestion.setLong(1, type);
                        insertNewQuestion.setInt(2, 0);
                        insertNewQuestion.setLong(3, questionNumber);

                        insertNewQuestion.execute();

                        // The new id comes from the generated keys requested with
                        // RETURN_GENERATED_KEYS; the single inserted row yields one key, read from
                        // column 1.
                        ResultSet questionKeys = insertNewQuestion.getGeneratedKeys();
                        try
                        {
                            questionKeys.next();
                            questionId = questionKeys.getLong(1);
                        }
                        finally
                        {
                            questionKeys.close();
                        }
                    }
                    finally
                    {
                        if (insertNewQuestion != null)
                            insertNewQuestion.close();
                    }
                }

                // Only answers whose remapped type is 104 are rewritten. Example: an answer
                // "red,blue" becomes red, SEPARATOR and blue joined together, so every comma is
                // replaced.
                if ((typeId == 104) && answer != null)
                {
                    newMultiSelectValue = answer.replace(",", SEPARATOR);
                }

                if (newMultiSelectValue != null)
                {
                    Statement updateMultiselectAnswer = null;
                    try
                    {
                        updateMultiselectAnswer = con.createStatement();

                        // The value is escaped with Utils.escapeString because it is placed inside
                        // a quoted literal in the SQL text rather than bound as a parameter.
                        newMultiSelectValue = Utils.escapeString(newMultiSelectValue);
                        updateMultiselectAnswer.executeUpdate(
                                "update OrderAnswer set answer = '" + newMultiSelectValue + "' " +
                                        "where id = " + answerId);
                    }
                    finally
                    {
                        if (updateMultiselectAnswer != null)
                            updateMultiselectAnswer.close();
                    }
                }

                // questionId is set by this point, either by the lookup above or from the
                // generated key of the insert.
                updateQuestionId.setLong(1, questionId);
                updateQuestionId.setLong(2, answerId);

                updateQuestionId.execute();
            }
        }
        finally
        {
            if (answers != null)
                answers.close();
            if (updateQuestionId != null)
                updateQuestionId.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Insert missing question versions
     * @param con
     * @throws Exception
     */
    private void insertMissingQuestionVersions(Connection con) throws Exception
    {
        // Second pass. It relies on the questionId written by insertMissingQuestions and picks a
        // version of that question whose label equals the answer's question text. The version's
        // QuestionSetting rows must also match the answer's settings, compared in a way chosen by
        // the remapped type.
        ResultSet answers = null;
        PreparedStatement updateQuestionVersionId = null;
        Statement stmt = null;
        try
        {
            updateQuestionVersionId = con.prepareStatement("update OrderAnswer set questionVersionId = ? where id = ?");
            stmt = con.createStatement();
            answers = stmt.executeQuery("select * from OrderAnswer order by id");

            while (answers.next())
            {
                Long answerId = answers.getLong("id");
                // Read back from the column set in the first pass; getLong returns 0 for a SQL
                // null.
                Long questionId = answers.getLong("questionId");
                String answerLabel = answers.getString("question");
                // Same remapping as in insertMissingQuestions, so both passes agree on each
                // answer's type.
                int typeId = answers.getInt("questionType");
                // map the old input type to the question type id
                if(typeId>=100) {
                    int inputTypeId = answers.getInt("inputType");
                    switch (inputTypeId) {
                        case 0:
                            typeId = 102;
                            break;
                        case 1:
                            typeId = 101;
                            break;
                        case 2:
                            typeId = 103;
                            break;
                        case 3:
                            typeId = 100;
                            break;
                        case 4:
                            typeId = 104;
                            break;
                        default:
                            typeId = 102;
                            break;
                    }
                }
                // The old settings column is a comma-separated list whose positions mean different
                // things by type, such as input size first, or rows then columns. A null or empty
                // column leaves settings null, and each use below then falls back to a default.
                String settingsString = answers.getString("settings");
                String[] settings = null;
                if (settingsString != null && !settingsString.equals(""))
                    settings = Utils.split(settingsString, ",");

                // Starts at -1, so after the increment below a question with no versions gets its
                // first version at position 0.
                int lastQuestionVersionPosition = -1;
                Long questionVersionId = null;

                ResultSet questionVersions = null;
                Statement version = null;
                try
                {
                    version = con.createStatement();
                    // Versions come in position order, so the last row read carries the highest
                    // position, which places any new version after it.
                    questionVersions = version.executeQuery("select * from QuestionVersion where questionId = " + questionId + " order by position");

                    while (questionVersions.next())
                    {
                        Long versionId = questionVersions.getLong("id");


                        String label = questionVersions.getString("label");
                        // Updated for every version, not only matching ones, because it tracks the
                        // last position of the whole question.
                        lastQuestionVersionPosition = questionVersions.getInt("position");

                        // Settings are loaded only for versions whose label equals the answer's
                        // question text; other versions only contribute their position.
                        if (label.equals(answerLabel))
                        {
                            Statement setting = null;
                            ResultSet questionSettings = null;
                            try
                            {
                                setting = con.createStatement();
                                questionSettings = setting.executeQuery("select * from QuestionSetting where questionVersionId = " + versionId);

                                // Each group of types decides the match from different settings.
                                // The default branch never matches, so answers of any type outside
                                // these cases always get a new version.
                                switch (typeId)
                                {
                                    case 0:
                                    case 1:
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 12:
                                    case 13:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 102:
                                    {
                                        // Matches when the stored inputSize equals settings[0]
                                        // parsed as an int, or 20 when settings are empty or not
                                        // numeric. Example: settings "30,5" matches a version
                                        // whose inputSize is 30.
                                        while (questionSettings.next())
                                        {
                                            // Only the inputSize setting is compared; other
                                            // setting names on the version are ignored.
                                            if (questionSettings.getString("name").equals("inputSize"))
                                            {
                                                int inputSize = 20;
                                                if (settings != null && settings.length > 0)
                                                {
                                                    String stringInputSize = settings[0];
                                                    try {
                                                        inputSize = Integer.parseInt(stringInputSize);
                                                    } catch (NumberFormatException ignored) {

                                                    }
                                                }
                                                int questionInputSize = questionSettings.getInt("value");


                                                if (questionInputSize == inputSize)
                                                    questionVersionId = versionId;

                                            }
                                        }
                                    }
                                    break;
                                    case 2:
                                    case 4:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 14:
                                    case 19:
                                    case 101:
                                        // For these types a matching label alone selects the
                                        // version, with no settings compared.
                                        questionVersionId = versionId;
                                        break;
                                    case 100:
                                    case 104:
                                    {
                                        while (questionSettings.next())
                                        {
                                            if (questionSettings.getString("name").equals("selectValues"))
                                            {
                                                // Rebuilds the select list the way new versions
                                                // store it, each value paired with itself. Example:
                                                // settings "a,b" yield a, SEPARATOR, a, SEPARATOR,
                                                // b, SEPARATOR, b. Empty settings yield an empty
                                                // string, which matches only an empty stored value.
                                                StringBuffer selectValues = new StringBuffer();
                                                if (settings != null && settings.length > 0)
                                                {
                                                    int count = 1;

                                                    for (String value : settings) {
                                                        String result = value + SEPARATOR + value;
                                                        // The separator is appended after every pair except
                                                        // the last, so the result neither starts nor ends
                                                        // with one.
                                                        if (count != settings.length)
                                                        {
                                                            result += SEPARATOR;
                                                        }

                                                        selectValues.append(result);
                                                        count++;
                                                    }

                                                }

                                                // Compared with equals on the stored text, so any
                                                // difference in the order or spelling of values
                                                // prevents a match.
                                                String questionSelectValues = questionSettings.getString("value");

                                                if (questionSelectValues.equals(selectValues.toString()))
                                                    questionVersionId = versionId;

                                            }
                                        }
                                    }
                                    break;

                                    case 103:
                                    {
                                        // Stay 0 when the version lacks the setting row, which
                                        // matches only if the answer's settings also parse to 0.
                                        int questionCols = 0;
                                        int questionRows = 0;
                                        int columns = 20;
                                        int rows = 10;

                                        // settings[0] is read as rows and settings[1] as columns,
                                        // with defaults 10 and 20; the insert branch below reads
                                        // them in the same order.
                                        if(settings!=null) {
                                            if (settings.length > 0) {
                                                String stringInputRows = settings[0];
                                                try {
                                                    rows = Integer.parseInt(stringInputRows);
                                                } catch (NumberFormatException ignored) {
                                                }
                                            }
                                            if (settings.length > 1) {
                                                String stringInputColumns = settings[1];
                                                try {
                                                    columns = Integer.parseInt(stringInputColumns);
                                                } catch (NumberFormatException ignored) {
                                                }
                                            }
                                        }

                                        while (questionSettings.next())
                                        {
                                            // Unrelated setting names are skipped; if a name
                                            // repeats, its last row wins.
                                            if (questionSettings.getString("name").equals("inputColumns")) {
                                                questionCols = questionSettings.getInt("value");
                                            }
                                            else if (questionSettings.getString("name").equals("inputRows")) {
                                                questionRows = questionSettings.getInt("value");
                                            }
                                        }

                                        // Both dimensions must match. Example: settings "5,40"
                                        // match a version with inputRows 5 and inputColumns 40.
                                        if (questionCols == columns && questionRows == rows) {
                                            questionVersionId = versionId;
                                        }
                                    }
                                    break;

                                    default:
                                        break;
                                }
                            }
                            finally
                            {
                                if (setting != null) setting.close();
                                if (questionSettings != null) questionSettings.close();
                            }
                        }
                    }
                }
                finally
                {
                    if (questionVersions != null)
                        questionVersions.close();
                    if (version != null)
                        version.close();
                }

                // Turns the last seen position into the next free one: versions at 0 and 1 give 2,
                // and no versions give 0. The value is only used when a version is inserted.
                lastQuestionVersionPosition++;

                // Create new question version
                if (questionVersionId == null)
                {
                    // Reached when no version of this question matched the answer's label and
                    // settings.
                    PreparedStatement insertQuestionVersion = null;
                    try
                    {
                        // The new version stores only label, position and question; its settings
                        // are written right after as QuestionSetting rows using the generated id.
                        insertQuestionVersion = con.prepareStatement("insert into QuestionVersion " +
                                "(label,position,questionId) values (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                        insertQuestionVersion.setString(1, answerLabel);
                        insertQuestionVersion.setInt(2, lastQuestionVersionPosition);
                        insertQuestionVersion.setLong(3, questionId);

                        insertQuestionVersion.execute();

                        ResultSet questionVersionKeys = insertQuestionVersion.getGeneratedKeys();
                        try
                        {
                            // One row was inserted, so one generated key is read.
                            questionVersionKeys.next();
                            questionVersionId = questionVersionKeys.getLong(1);
                        }
                        finally
                        {
                            questionVersionKeys.close();
                        }
                    }
                    finally
                    {
                        if (insertQuestionVersion != null)
                            insertQuestionVersion.close();
                    }

                    // Create new question settings for question version
                    PreparedStatement insertQuestionSettings = null;
                    try
                    {
                        insertQuestionSettings = con.prepareStatement("insert into QuestionSetting " +
                                "(name,questionVersionId,value) values (?, ?, ?)");
                        // Writes the same settings that the matching switch above compares, so a
                        // later answer with equal label and settings finds this version instead of
                        // creating another. Types 2, 10, 11, 14, 19 and any type not listed get a
                        // version with no settings.
                        switch (typeId)
                        {
                            case 0:
                            case 1:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 12:
                            case 13:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 102:
                            {
                                // Same default and parsing as the comparison above: 20 unless
                                // settings[0] is a valid integer.
                                int inputSize = 20;
                                if(settings!=null && settings.length>0) {
                                    String stringInputSize = settings[0];
                                    try {
                                        inputSize = Integer.parseInt(stringInputSize);
                                    } catch (NumberFormatException ignored) { }
                                }

                                insertQuestionSettings.setString(1, "inputSize");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, Integer.toString(inputSize));
                                insertQuestionSettings.execute();
                                break;
                            }
                            case 4:
                            {
                                // Unlike the other types, the settings stored for this type come
                                // from the Options table, not from the answer's settings column.
                                String[] arrayOfCountries = null;
                                String defCountry = "";

                                Statement stmt2 = null;
                                Statement stmt3 = null;
                                ResultSet countries = null;
                                ResultSet defValue = null;

                                try
                                {
                                    stmt2 = con.createStatement();
                                    stmt3 = con.createStatement();

                                    // If the country_codes row is missing the list stays null, and
                                    // if default_country is missing the default stays empty.
                                    countries = stmt2.executeQuery("select * from Options where Name = 'country_codes'");
                                    defValue = stmt3.executeQuery("select * from Options where Name = 'default_country'");
                                    if (countries.next())
                                        arrayOfCountries = countries.getString("Value").split(",");
                                    if (defValue.next()) {
                                        defCountry = defValue.getString("Value");
                                    }
                                }
                                finally
                                {
                                    if (stmt2 != null)
                                        stmt2.close();
                                    if(stmt3 != null)
                                        stmt3.close();
                                    if (countries != null)
                                        countries.close();
                                    if(defValue != null)
                                        defValue.close();

                                }

                                // Keys are the second element of each pair and values the first;
                                // the linked map keeps list order for the output.
                                Map<String, String> mapOfCountries = new LinkedHashMap<String, String>();

                                if (arrayOfCountries != null && arrayOfCountries.length > 0)
                                {
                                    // Reads the list in pairs, element i+1 as key and element i as
                                    // value, and keeps only the first pair for a repeated key.
                                    // Example: "A,x,B,y" maps x to A and y to B.
                                    for (int i = 0; i < arrayOfCountries.length; i = i+2)
                                    {
                                        if (!mapOfCountries.containsKey(arrayOfCountries[i+1]))
                                        {
                                            mapOfCountries.put(arrayOfCountries[i+1], arrayOfCountries[i]);
                                        }
                                    }
                                }

                                // Stays empty when no country pairs were read, and an empty
                                // selectValues row is still inserted below.
                                StringBuffer buffer = new StringBuffer();

                                if (!mapOfCountries.isEmpty())
                                {
                                    String result = "";
                                    // The default country, when present as a key, is written first
                                    // and removed from the map so the loop below does not repeat
                                    // it. Its trailing separator is added only when other entries
                                    // follow.
                                    if (defCountry != null && mapOfCountries.containsKey(defCountry))
                                    {
                                        String firstCountry = defCountry + SEPARATOR  + mapOfCountries.get(defCountry);
                                        if (mapOfCountries.size() != 1)
                                        {
                                            firstCountry += SEPARATOR;
                                        }

                                        buffer.append(firstCountry);
                                        mapOfCountries.remove(defCountry);
                                    }

                                    // count starts at 1 so the last entry gets no trailing
                                    // separator. Example: x to A and y to B give x, SEPARATOR, A,
                                    // SEPARATOR, y, SEPARATOR, B.
                                    long count = 1;
                                    for(String key : mapOfCountries.keySet())
                                    {
                                        result = key + SEPARATOR + mapOfCountries.get(key);

                                        if (count != mapOfCountries.size())
                                        {
                                            result += SEPARATOR;
                                        }
                                        buffer.append(result);
                                        count++;
                                    }
                                }


                                insertQuestionSettings.setString(1, "selectValues");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, buffer.toString());
                                insertQuestionSettings.execute();
                            }
                            break;
                            case 9:
                            case 101:
                            {
                                // Only the exact text "1" in settings[0] turns the default on; any
                                // other value, or empty settings, stores "false".
                                boolean defaultValue = false;
                                if(settings!=null && settings.length>0) {
                                    String defaultValueString = settings[0];
                                    defaultValue = defaultValueString.equals("1");
                                }

                                insertQuestionSettings.setString(1, "checkboxDefaultValue");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, Boolean.toString(defaultValue));
                                insertQuestionSettings.execute();
                                break;
                            }
                            case 100:
                            case 104:
                            {
                                StringBuffer selectValues = new StringBuffer();
                                if(settings!=null && settings.length>0)
                                {
                                    int count = 1;
                                    for (String value : settings) {
                                        String result = value + SEPARATOR + value;
                                        if (count != settings.length)
                                        {
                                            result += SEPARATOR;
                                        }

                                        selectValues.append(result);
                                        count++;
                                    }
                                }

                                // Stored in the same layout that the comparison for types 100 and
                                // 104 rebuilds.
                                insertQuestionSettings.setString(1, "selectValues");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, selectValues.toString());
                                insertQuestionSettings.execute();
                                break;
                            }

                            case 103:
                            {
                                // Same defaults and parsing order as the comparison above: rows
                                // from settings[0], columns from settings[1].
                                int columns = 20;
                                int rows = 10;

                                if(settings!=null)
                                {
                                    if (settings.length > 0)
                                    {
                                        String stringInputRows = settings[0];
                                        try {
                                            rows = Integer.parseInt(stringInputRows);
                                        } catch (NumberFormatException ignored) {

                                        }
                                    }
                                    if (settings.length > 1)
                                    {
                                        String stringInputColumns = settings[1];
                                        try {
                                            columns = Integer.parseInt(stringInputColumns);
                                        } catch (NumberFormatException ignored) {

                                        }
                                    }
                                }

                                // Two rows are written with one prepared statement by rebinding
                                // all three parameters before each execute.
                                insertQuestionSettings.setString(1, "inputColumns");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, Integer.toString(columns));
                                insertQuestionSettings.execute();

                                insertQuestionSettings.setString(1, "inputRows");
                                insertQuestionSettings.setLong(2, questionVersionId);
                                insertQuestionSettings.setString(3, Integer.toString(rows));
                                insertQuestionSettings.execute();
                                break;
                            }

                            default:
                            {
                                break;
                            }

                        }
                    }
                    finally
                    {
                        if (insertQuestionSettings != null)
                            insertQuestionSettings.close();
                    }
                }

                // Update questionVersionId
                updateQuestionVersionId.setLong(1, questionVersionId);
                updateQuestionVersionId.setLong(2, answerId);

                // questionVersionId is set by this point, from a matching version or from the
                // insert's generated key, so every answer row receives a version id.
                updateQuestionVersionId.execute();
            }
        }
        finally
        {
            if (answers != null)
                answers.close();
            if (updateQuestionVersionId != null)
                updateQuestionVersionId.close();
            if(stmt!=null)
                stmt.close();
        }
    }

    /**
     * Get question number
     * @param con
     * @param typeId  question number
     * @return new question number
     * @throws Exception
     */
    private Long getNumber(Connection con, Long typeId, Long discriminatorTypeId) throws Exception
    {
        // Returns the given number unchanged when no Question uses it as typeId. Otherwise it
        // returns one more than the highest typeId of all Question rows, and never less than 100.
        // Example: input 120 already used, with existing typeIds 3, 105 and 120, gives 121.
        Statement stmt = null;
        ResultSet isUsedTypeId = null;
        try
        {
            stmt = con.createStatement();
            // Any row with this typeId marks the number as taken.
            isUsedTypeId = stmt.executeQuery("select * from Question where typeId = " + typeId);

            if (isUsedTypeId.next())
            {
                Statement stmt2 = null;
                ResultSet typeIds = null;
                try
                {
                     stmt2 = con.createStatement();
                     typeIds = stmt2.executeQuery("select * from Question");

                    // Seeding the maximum with 99 keeps the result at 100 or above even when every
                    // existing typeId is lower.
                    typeId = 99L;
                    while (typeIds.next())
                    {
                        if (typeIds.getLong("typeId") > typeId)
                        {
                            typeId = typeIds.getLong("typeId");
                        }
                    }
                    // One past the highest existing typeId, so no Question uses the returned
                    // number at the time of the call.
                    typeId++;
                }
                finally
                {
                    if(stmt2!=null)
                        stmt2.close();
                    if(typeIds!=null)
                        typeIds.close();
                }
            }
        }
        finally
        {
            if (stmt != null)
                stmt.close();
            if (isUsedTypeId != null)
                isUsedTypeId.close();
        }
        return typeId;
    }



        /**
         * Returns the empty instruction text; the connection is not used.
         */
        @Override
    public String upgradeInstructions( Connection con ) throws Exception
    {
        return instructions;
    }

    /**
     * Reports 19011, the version this upgrade brings the database to.
     */
    @Override
    public long upgradesToVersion()
    {
        return version;
    }
}
