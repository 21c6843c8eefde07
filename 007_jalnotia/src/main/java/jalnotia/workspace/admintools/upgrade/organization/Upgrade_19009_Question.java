/*
 * Reads every old Questions row in Position order and writes one Question and one QuestionVersion
 * for it, then, depending on the mapped type, writes zero, one or two QuestionSetting rows. The
 * three insert statements are prepared once, rebound for each row and closed at the end. Each
 * insert's generated key links it to the next one: the Question id goes into the version, and the
 * version id goes into the settings. For country selects it also reads the country_codes and
 * default_country Options rows. upgradesToVersion reports 19009.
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
 * Converts the rows of the old Questions table into Question, QuestionVersion
 * and QuestionSetting rows.
 */
public class Upgrade_19009_Question extends DatabaseUpgrade {
   private final static long VERSION = 19009;

   private final static String INSTRUCTIONS = "";

   @Override
   public void execute(Connection con) throws Exception {
      PreparedStatement insertQuestion = null;
      PreparedStatement insertVersion = null;
      PreparedStatement insertSetting = null;
      Statement stmt = null;
      ResultSet questions = null;
      try {
         // RETURN_GENERATED_KEYS lets the new Question id be read back and stored as the version's
         // questionId.
         insertQuestion = con.prepareStatement("insert into Question " +
               "(clientMode,collectionId,customerEnabled,orderEnabled,position,required," +
               "discriminatorType,usedInMatchingEnabled,typeId) values " +
               "(?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

         insertVersion = con.prepareStatement("insert into QuestionVersion " +
               "(label,position,questionId,settings) values " +
               "(?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

         // No generated keys are requested because nothing refers back to setting rows.
         insertSetting = con.prepareStatement("insert into QuestionSetting " +
               "(name,questionVersionId,value) values " +
               "(?, ?, ?)");

         stmt = con.createStatement();
         // Sorting by Position lets the counter below give gapless positions in the old order: old
         // positions 5, 10 and 40 become 0, 1 and 2.
         questions = stmt.executeQuery("select * from Questions order by Position");

         // The counter starts at -1 because it is incremented before use, so the first row gets
         // position 0.
         int position = -1;
         while (questions.next()) {
            ++position;

            // The original QuestionType is written to the typeId column, while the possibly
            // remapped value goes to discriminatorType and drives the settings switch.
            int oldId = questions.getInt("QuestionType");
            int typeId = oldId;

            // Custom question types are mapped by their input type
            if (typeId >= 100) {
               int inputTypeId = questions.getInt("InputType");
               // InputType 0 maps to 102, 1 to 101, 2 to 103, 3 to 100, 4 to 104 and any other
               // value to 102. Types below 100 are kept as they are. For example, QuestionType 150
               // with InputType 2 becomes 103 and later gets the rows and columns settings.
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

            // ClientMode 2 maps to MODIFIABLE and 1 to VISIBLE; every other value, including 0,
            // maps to HIDDEN.
            int clientMode = questions.getInt("ClientMode");
            if (clientMode == 2) {
               insertQuestion.setString(1, "MODIFIABLE");
            } else if (clientMode == 1) {
               insertQuestion.setString(1, "VISIBLE");
            } else {
               insertQuestion.setString(1, "HIDDEN");
            }
            insertQuestion.setLong(2, 1);
            // Only the exact string "1" gives true; a NULL column makes equals throw
            // NullPointerException.
            insertQuestion.setBoolean(3, questions.getString("IsCustomer").equals("1"));
            insertQuestion.setBoolean(4, questions.getString("IsOrder").equals("1"));
            insertQuestion.setInt(5, position);
            insertQuestion.setBoolean(6, questions.getString("Required").equals("1"));
            insertQuestion.setInt(7, typeId);
            insertQuestion.setBoolean(8, questions.getString("UseForMatching").equals("1"));
            insertQuestion.setInt(9, oldId);
            insertQuestion.execute();

            Long questionId = null;
            // The key is read right after execute because the next row's insert replaces the
            // statement's generated keys.
            ResultSet questionKeys = insertQuestion.getGeneratedKeys();
            try {
               questionKeys.next();
               questionId = questionKeys.getLong(1);
            } finally {
               questionKeys.close();
            }

            String settingsString = questions.getString("Settings");

            // settings stays null when the Settings column is NULL, and each branch below then
            // falls back to its default values.
            String[] settings = null;
            if (settingsString != null) {
               settings = Utils.split(settingsString, ",");
            }

            insertVersion.setString(1, questions.getString("Question"));
            insertVersion.setInt(2, 0);
            insertVersion.setLong(3, questionId);
            // The raw comma-separated Settings text is also kept on the version, in addition to
            // the parsed settings rows.
            insertVersion.setString(4, settingsString);
            insertVersion.execute();

            Long versionId = null;
            ResultSet versionKeys = insertVersion.getGeneratedKeys();
            try {
               versionKeys.next();
               versionId = versionKeys.getLong(1);
            } finally {
               versionKeys.close();
            }

            // Types not listed in any case, such as 2, 10, 11 or 14, get only the Question and
            // QuestionVersion rows and no QuestionSetting.
            switch (typeId) {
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
               case 102: { // Single line text input
                  // The first setting gives the size: "35,x" yields 35, while "abc" or no settings
                  // keep the default of 20.
                  int inputSize = 20;
                  if (settings != null && settings.length > 0) {
                     try {
                        inputSize = Integer.parseInt(settings[0]);
                     } catch (NumberFormatException e2) {
                        // Ignore invalid numbers.
                     }
                  }
                  insertSetting.setString(1, "inputSize");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, Integer.toString(inputSize));
                  insertSetting.execute();
                  break;
               }

               case 9:
               case 101: { // Checkbox.
                  boolean defaultValue = false;
                  if (settings != null && settings.length > 0) {
                     // Only a first setting of exactly "1" makes the default checked; any other
                     // value gives false.
                     defaultValue = settings[0].equals("1");
                  }
                  insertSetting.setString(1, "checkboxDefaultValue");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, Boolean.toString(defaultValue));
                  insertSetting.execute();
                  break;
               }

               case 100: // Radio box
               case 104: {
                  // Select case.

                  StringBuffer selectValues = new StringBuffer();
                  if (settings != null && settings.length > 0) {
                     int count = 1;
                     for (String value : settings) {
                        String result = value + "\u00a4\u00a4" + value;
                        if (count != settings.length) {
                           result += "\u00a4\u00a4";
                        }
                        selectValues.append(result);
                        count++;
                     }
                  }

                  insertSetting.setString(1, "selectValues");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, selectValues.toString());
                  insertSetting.execute();
                  break;
               }

               case 103: {
                  int columns = 20;
                  int rows = 10;

                  // The first setting is the row count and the second the column count: "5,40"
                  // gives 5 rows and 40 columns, and a missing or non-numeric value keeps the
                  // default of 10 rows or 20 columns.
                  if (settings != null) {
                     if (settings.length > 0) {
                        try {
                           rows = Integer.parseInt(settings[0]);
                        } catch (NumberFormatException e3) {
                           // Ignore invalid numbers.
                        }
                     }

                     if (settings.length > 1) {
                        try {
                           columns = Integer.parseInt(settings[1]);
                        } catch (NumberFormatException e3) {
                           // Ignore invalid numbers.
                        }
                     }
                  }

                  insertSetting.setString(1, "inputColumns");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, Integer.toString(columns));
                  insertSetting.execute();
                  insertSetting.setString(1, "inputRows");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, Integer.toString(rows));
                  insertSetting.execute();
                  break;
               }

               case 4: {
                  // Country select

                  String[] arrayOfCountries = null;
                  // If no default_country row exists this stays empty, so only an empty country
                  // code could later match it.
                  String defCountry = "";

                  // Each Options query has its own Statement, and only the first row returned for
                  // each name is used.
                  Statement stmt2 = con.createStatement();
                  Statement stmt3 = con.createStatement();
                  ResultSet countries = null;
                  ResultSet defValue = null;
                  try {
                     countries = stmt2.executeQuery("select * from Options where Name = 'country_codes'");
                     defValue = stmt3.executeQuery("select * from Options where Name = 'default_country'");
                     if (countries.next()) {
                        arrayOfCountries = countries.getString("Value").split(",");
                     }

                     if (defValue.next()) {
                        defCountry = defValue.getString("Value");
                     }
                  } finally {
                     if (stmt2 != null) {
                        stmt2.close();
                     }
                     if (stmt3 != null) {
                        stmt3.close();
                     }
                     if (countries != null) {
                        countries.close();
                     }
                     if (defValue != null) {
                        defValue.close();
                     }
                  }

                  // The option holds name,code pairs; map code -> name
                  Map<String, String> mapOfCountries = new LinkedHashMap<String, String>();
                  if (arrayOfCountries != null && arrayOfCountries.length > 0) {
                     for (int i = 0; i < arrayOfCountries.length; i++) {
                        if (i % 2 == 0) {
                           // Only even indexes start a pair, and when a code repeats, the first
                           // name seen is kept. For example, "Finland,FI,Sweden,SE" gives FI to
                           // Finland and SE to Sweden, and the LinkedHashMap keeps that order.
                           if (!mapOfCountries.containsKey(arrayOfCountries[i + 1])) {
                              mapOfCountries.put(arrayOfCountries[i + 1], arrayOfCountries[i]);
                           }
                        }
                     }
                  }

                  StringBuffer buffer = new StringBuffer();
                  if (!mapOfCountries.isEmpty()) {
                     String result = "";

                     // The default country goes first
                     if (defCountry != null) {
                        // The default entry is removed after it is written, so the loop below
                        // cannot write it again. It gets a trailing separator only when other
                        // entries remain.
                        if (mapOfCountries.containsKey(defCountry)) {
                           result = defCountry + "\u00a4\u00a4" + mapOfCountries.get(defCountry);
                           if (mapOfCountries.size() != 1) {
                              result += "\u00a4\u00a4";
                           }
                           buffer.append(result);
                           mapOfCountries.remove(defCountry);
                        }
                     }
                     // The count is compared with the map size after the removal, so the last
                     // remaining entry gets no trailing separator. With FI and SE and default SE,
                     // the result is SE¤¤Sweden¤¤FI¤¤Finland.
                     long count = 1;
                     for (String country : mapOfCountries.keySet()) {
                        result = country + "\u00a4\u00a4" + mapOfCountries.get(country);
                        if (count != mapOfCountries.size()) {
                           result += "\u00a4\u00a4";
                        }

                        buffer.append(result);
                        count++;
                     }
                  }

                  // A setting row is inserted even when no countries were found; its value is then
                  // an empty string.
                  insertSetting.setString(1, "selectValues");
                  insertSetting.setLong(2, versionId);
                  insertSetting.setString(3, buffer.toString());
                  insertSetting.execute();
                  break;
               }
            }
         }
      } finally {
         if (questions != null) {
            questions.close();
         }

         if (stmt != null) {
            stmt.close();
         }

         if (insertSetting != null) {
            insertSetting.close();
         }
         if (insertVersion != null) {
            insertVersion.close();
         }
         if (insertQuestion != null) {
            insertQuestion.close();
         }
      }
   }

   @Override
   public String upgradeInstructions(Connection con) {
      return INSTRUCTIONS;
   }

   @Override
   public long upgradesToVersion() {
      return VERSION;
   }

}
