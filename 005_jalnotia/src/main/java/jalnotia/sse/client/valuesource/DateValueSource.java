/*
 * Supplies the current year, month, day, hour, minute, second, date and time to templates, each as
 * text in a fixed pattern. The moment is captured once in the constructor, so every tag read from
 * one instance shows the same instant. A later time needs a new instance. getValue reapplies a
 * pattern to one shared SimpleDateFormat before each format call, so one instance should not serve
 * concurrent calls. Unknown names give null.
 */
package jalnotia.sse.client.valuesource;

import java.text.SimpleDateFormat;
import java.util.Date;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * ValueSource for date-tag elements.
 */
public class DateValueSource implements ValueSource 
{
	private static final String[] DATE_TAGS = 
	{
		"date_year",
		"date_month",
		"date_day",
		"date_hour",
		"date_minutes",
		"date_seconds",				
		"currentDate",
		"currentTime"
	};
	
	private static final int VAR_CURRENT_YEAR = 0;
	private static final int VAR_CURRENT_MONTH = 1;
	private static final int VAR_CURRENT_DAY = 2;
	private static final int VAR_CURRENT_HOUR = 3;
	private static final int VAR_CURRENT_MINUTES = 4;
	private static final int VAR_CURRENT_SECONDS = 5;
	private static final int VAR_CURRENT_DATE = 6;
	private static final int VAR_CURRENT_TIME = 7;
	
	/**
	 * The current* names here resolve to the date_ tags. currentDate and currentTime are tags in
	 * their own right.
	 */
	private static final String[][] SYNONYMS = 
	{
		{"currentYear","date_year"},
		{"currentMonth","date_month"},
		{"currentDay","date_day"},
		{"currentHour","date_hour"},
		{"currentMinutes","date_minutes"},
		{"currentSeconds","date_seconds"}
	};
	
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(DATE_TAGS,SYNONYMS);
	private Date date;
	private SimpleDateFormat df;
	
	public DateValueSource() 
	{
		 date = new Date();
		 // With no pattern or locale arguments, the format uses the JVM's default locale and time
		 // zone.
		 df = new SimpleDateFormat();
	}
	 
	public String getValue(String variable) throws Exception
	{
		switch(indexer.getTagIndex(variable))
		{
			case VAR_CURRENT_YEAR:
				{
					df.applyPattern("yyyy");
					return df.format(date);
				}
			case VAR_CURRENT_MONTH:
				{
					df.applyPattern("MM");
					return df.format(date);
				}
			case VAR_CURRENT_DAY:
				{
					df.applyPattern("dd");
					return df.format(date);
				}
			case VAR_CURRENT_HOUR:
				{
					df.applyPattern("HH");
					return df.format(date);
				}
			case VAR_CURRENT_MINUTES:
				{
					df.applyPattern("mm");
					return df.format(date);
				}
			case VAR_CURRENT_SECONDS:
				{
					df.applyPattern("ss");
					return df.format(date);
				}
			case VAR_CURRENT_DATE:
				{
					// Day and month are zero-padded: the fourth day of the second month gives
					// '04.02.' followed by the four-digit year. Likewise 9:05:03 gives '09:05' for
					// currentTime, because HH is the 24-hour field padded to two digits.
					df.applyPattern("dd.MM.yyyy");
					return df.format(date);
				}
			case VAR_CURRENT_TIME:
				{
					df.applyPattern("HH:mm");
					return df.format(date);
				}
			default:
				{
					return null;
				}
		}
	}
}
