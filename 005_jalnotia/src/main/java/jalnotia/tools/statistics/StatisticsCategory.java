/*
 * Wraps a category label, given as text or as a number turned into text, and shows it through
 * toString.
 */
package jalnotia.tools.statistics;

public class StatisticsCategory
{
   private String name;
   
   public StatisticsCategory(String name)
   {
      this.name = name;
   }
   
   public StatisticsCategory(int name)
   {
      this.name = String.valueOf(name);
   }
   
   public String toString()
   {
      return name;
   }
}
