/*
 * Converts time-lapse settings between labels, seconds, seek-bar positions and display text, and
 * solves the time-lapse relation for one of three quantities. initValues fills six static
 * label-to-value maps from localized strings; it must run before any lookup, since every map is
 * null until then. The instance getters and the static getValue overloads read those maps.
 * getTimeLapse turns each value-and-unit pair into seconds, solves for the chosen quantity, and
 * converts back to the caller's units. The seek-bar helpers map between integer progress and unit
 * values, scaling by whole units or by hundredths depending on the unit.
 */
package it.sylenix.functions.timelapse;

import it.sylenix.activities.ValueComparatorAscending;
import it.sylenix.activities.ValueComparatorDescending;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TimeLapseUtils {

	
	
	/**
	 * Codes for the quantity getTimeLapse solves for; getCalcType turns them into 0, 1 or 2.
	 */
	public static double CALC_TYPE_PLAYBACK_TIME = 0d, CALC_TYPE_RECORD_TIME = 1d, CALC_TYPE_INTERVAL = 2d; 
	/**
	 * Unit multipliers in seconds; MESE is a fixed 30 days, i.e. 2,592,000. Seek-bar code compares
	 * units to these fields with ==, so a unit value must be exactly one of them.
	 */
	public static double SECONDO = 1d; 
	public static double MINUTO = SECONDO * 60d;
	public static double ORA = MINUTO * 60d;
	public static double GIORNO = ORA * 24d;
	public static double SETTIMANA = GIORNO * 7d;
	public static double MESE = GIORNO * 30d;
	/**
	 * Each map is keyed by a label and ordered by a comparator built on the HashMap it was copied
	 * from, so both iteration order and get() go through that comparator.
	 */
	public static TreeMap<String, Double> eachIntervalValues; 
	public static TreeMap<String, Double> fpsValues;
	public static TreeMap<String, Double> calcTypeValues;
	public static TreeMap<String, Double> recordTimeUnitsValues;
	public static TreeMap<String, Double> intervalUnitsValues;
	public static TreeMap<String, Double> playbackTimeUnitsValues;
	
	public static void initValues() {
          //eachInterval
          Map<String,Double> eachIntervalHashMap = new HashMap<String,Double>();
          // The comparator gets the HashMap before it is filled and is given to the TreeMap, which
          // is only filled by putAll after every put, so the comparator can see every entry.
          ValueComparatorAscending eachIntervalComparator = new ValueComparatorAscending(eachIntervalHashMap);
          // A value of 0 seconds per frame adds no exposure time to the capture interval in
          // getTimeLapse.
          eachIntervalHashMap.put(Utils.getString(R.string.tl_one_image), 0d);
          eachIntervalHashMap.put(Utils.getString(R.string.tl_02_seconds), 0.2d);
          eachIntervalHashMap.put(Utils.getString(R.string.tl_05_seconds), 0.5d);
          eachIntervalHashMap.put(Utils.getString(R.string.tl_1_seconds), 1d);
          eachIntervalHashMap.put(Utils.getString(R.string.tl_2_seconds), 2d);
          eachIntervalValues = new TreeMap<String,Double>(eachIntervalComparator);
          eachIntervalValues.putAll(eachIntervalHashMap);
          //fps
          Map<String,Double> fpsHashMap = new HashMap<String,Double>();
          ValueComparatorAscending fpsComparator = new ValueComparatorAscending(fpsHashMap);
          fpsHashMap.put("NTSC 30fps", 30d);
          fpsHashMap.put("PAL 25fps", 25d);
          fpsHashMap.put("10fps", 10d);
          fpsHashMap.put("15fps", 15d);  
          fpsHashMap.put("60fps", 60d);                	  
          fpsValues = new TreeMap<String,Double>(fpsComparator);
          fpsValues.putAll(fpsHashMap);
          //calcType
          Map<String,Double> calcTypeHashMap = new HashMap<String,Double>();
          ValueComparatorAscending calcTypeComparator = new ValueComparatorAscending(calcTypeHashMap);
          calcTypeHashMap.put(Utils.getString(R.string.tl_playback_time), CALC_TYPE_PLAYBACK_TIME);
          calcTypeHashMap.put(Utils.getString(R.string.tl_record_time), CALC_TYPE_RECORD_TIME);
          calcTypeHashMap.put(Utils.getString(R.string.tl_interval), CALC_TYPE_INTERVAL); 
         
          calcTypeValues = new TreeMap<String,Double>(calcTypeComparator);
          calcTypeValues.putAll(calcTypeHashMap);
          //recordTimeUnits
          Map<String,Double> recordTimeUnitsHashMap = new HashMap<String,Double>();
          // The three unit maps use the descending comparator, while the first three maps use the
          // ascending one.
          ValueComparatorDescending recordTimeUnitsComparator = new ValueComparatorDescending(recordTimeUnitsHashMap);
          recordTimeUnitsHashMap.put(Utils.getString(R.string.minutes), MINUTO);
          recordTimeUnitsHashMap.put(Utils.getString(R.string.hours), ORA);
          recordTimeUnitsHashMap.put(Utils.getString(R.string.days), GIORNO);
          recordTimeUnitsHashMap.put(Utils.getString(R.string.weeks), SETTIMANA);
          recordTimeUnitsHashMap.put(Utils.getString(R.string.months), MESE);          
          recordTimeUnitsValues = new TreeMap<String,Double>(recordTimeUnitsComparator);
          recordTimeUnitsValues.putAll(recordTimeUnitsHashMap);          
          //intervalUnits
          Map<String,Double> intervalUnitsHashMap = new HashMap<String,Double>();
          ValueComparatorDescending intervalUnitsComparator = new ValueComparatorDescending(intervalUnitsHashMap);
          intervalUnitsHashMap.put(Utils.getString(R.string.seconds), SECONDO);
          intervalUnitsHashMap.put(Utils.getString(R.string.minutes), MINUTO);
          intervalUnitsHashMap.put(Utils.getString(R.string.hours), ORA);  
          intervalUnitsHashMap.put(Utils.getString(R.string.days), GIORNO);          
          intervalUnitsValues = new TreeMap<String,Double>(intervalUnitsComparator);
          intervalUnitsValues.putAll(intervalUnitsHashMap);
          //playbackTimeUnits
          Map<String,Double> playbackTimeUnitsHashMap = new HashMap<String,Double>();
          ValueComparatorDescending playbackTimeUnitsComparator = new ValueComparatorDescending(playbackTimeUnitsHashMap);
          playbackTimeUnitsHashMap.put(Utils.getString(R.string.seconds), SECONDO);
          playbackTimeUnitsHashMap.put(Utils.getString(R.string.minutes), MINUTO);
          playbackTimeUnitsHashMap.put(Utils.getString(R.string.hours), ORA);            
          playbackTimeUnitsValues = new TreeMap<String,Double>(playbackTimeUnitsComparator);
          playbackTimeUnitsValues.putAll(playbackTimeUnitsHashMap);  
        
	}

    /**
     * Returns 0 for an unknown label; a lookup before initValues has run throws
     * NullPointerException because the map is still null.
     */
    public double getEachInterval(String eachIntervalName) {
    	double result = 0d;
    	Double dResult = eachIntervalValues.get(eachIntervalName);
    	if (dResult != null) {
    		result = dResult.doubleValue();
    	}
    	return result;
    }
    
    public double getFps(String fpsName) {
    	double result = 0d;
    	Double dResult = fpsValues.get(fpsName);
    	if (dResult != null) {
    		result = dResult.doubleValue();
    	}
    	return result;    	
    }

  
    /**
     * The stored double is cut to an int, so the results are 0, 1 or 2.
     */
    public int getCalcType(String calcTypeName) {
    	int result = 0;
    	Double dResult = calcTypeValues.get(calcTypeName);
    	if (dResult != null) {
    		result = dResult.intValue();
    	}
    	return result;     	
    }
    
    public double getRecordTimeUnit(String recordTypeName) {
    	double result = 0d;
    	Double dResult = recordTimeUnitsValues.get(recordTypeName);
    	if (dResult != null) {
    		result = dResult.doubleValue();
    	}
    	return result;         	
    }
    
    public double getIntervalUnit(String intervalUnitName) {
    	double result = 0d;
    	Double dResult = intervalUnitsValues.get(intervalUnitName);
    	if (dResult != null) {
    		result = dResult.doubleValue();
    	}
    	return result;      
    }
    
    public double getPlaybackTimeUnit(String playbackTimeUnitName) {
    	double result = 0d;
    	Double dResult = playbackTimeUnitsValues.get(playbackTimeUnitName);
    	if (dResult != null) {
    		result = dResult.doubleValue();
    	}
    	return result;     	
    }
    
    /**
     * Each value is multiplied by its unit to give seconds; the quantity chosen by calcType is
     * recomputed and the others pass through. All three are divided by their units again on
     * return. An unrecognized calcType recomputes nothing.
     */
    public static Map<String, Double> getTimeLapse(double eachInterval, double fps,
    double calcType,
	double recordTimeValue, double recordTimeUnits,
	double intervalValue, double intervalUnits,
	double playbackTimeValue, double playbackTimeUnits) {

		Map<String, Double> ret = new HashMap<String, Double>();

		//valori provvisori
		double recordTime = recordTimeValue*recordTimeUnits;
		// The seconds per frame are interval plus eachInterval, so eachInterval lengthens each
		// frame's cycle.
		double interval = intervalValue*intervalUnits;
		double playback = playbackTimeValue*playbackTimeUnits;

		if (calcType == CALC_TYPE_PLAYBACK_TIME) {
			// A zero cycle or zero fps yields 0 instead of dividing by zero.
			if (interval + eachInterval == 0d || fps == 0d) {
				playback = 0d;
			} else {
				// Frames = recordTime / cycle and playback = frames / fps. Example: 2 hours (7200
				// s), interval 5 s, eachInterval 0, 25 fps gives 7200/5/25 = 57.6 s.
				playback = recordTime/(interval+eachInterval)/fps;	
			}
			
		} else if (calcType == CALC_TYPE_RECORD_TIME) {
			// The inverse of the playback formula: cycle 5 s, playback 60 s, 25 fps gives 5*60*25
			// = 7500 s.
			recordTime = (interval + eachInterval)*playback*fps;
		} else if (calcType == CALC_TYPE_INTERVAL) {
			if (fps * playback == 0d) {
				interval = 0d;
			} else {
				// Frames are fps*playback and each frame's cycle is recordTime/frames, minus
				// eachInterval. Example: 7200 s, 60 s at 25 fps, eachInterval 0.2 gives (7200 -
				// 300)/1500 = 4.6 s.
				interval = (recordTime - (fps * playback*eachInterval))/(fps * playback);
			}
			
		}
		
		ret.put("recordTime", recordTime/recordTimeUnits);
		ret.put("interval", interval/intervalUnits);
		ret.put("playback", playback/playbackTimeUnits);		
		// The frame count comes from playback in seconds, so 57.6 s at 25 fps gives 1440.
		ret.put("frames", new Double(Math.round(playback * fps)));
		return ret;
	}
    
  
    
	/**
	 * Text that does not parse as a number gives progress 0; an unknown unit label makes getValue
	 * return 0, which also gives 0.
	 */
	public static int getSeekBarProgress(String unitNameValue, String unitName,
			TreeMap<String, Double> unitsValues) {
		int result = 0;
		try {
			Double d = Double.valueOf(unitNameValue);

			
			double units = getValue(unitName, unitsValues);
			result = getSeekBarProgress(d.doubleValue(), units);
		} catch (NumberFormatException e) {
		}
		return result;
	}    
    
    
    
	/**
	 * Day, week and month progress counts whole units; hour, minute and second progress counts
	 * hundredths of the value as written, e.g. 1.5 hours gives 150 and 0.29 gives 29. Fractions
	 * are truncated toward zero, and an unrecognized unit gives 0.
	 */
	public static int getSeekBarProgress(double value, double unit) {
		
		int result = 0;
		//calcolo del progresso di partenza della barra
		if (unit == TimeLapseUtils.MESE) {
			result = Double.valueOf(value).intValue();				
		} else if (unit == TimeLapseUtils.SETTIMANA) {
			result = Double.valueOf(value).intValue();
		} else if (unit == TimeLapseUtils.GIORNO) {
			result = Double.valueOf(value).intValue();
		} else if (unit == TimeLapseUtils.ORA) {
			// The decimal string of the value is used, so 0.29 moves to exactly 29 and is not cut
			// down to 28 by binary rounding.
			result = new BigDecimal(String.valueOf(value)).movePointRight(2).intValue();
		} else if (unit == TimeLapseUtils.MINUTO) {
			result = new BigDecimal(String.valueOf(value)).movePointRight(2).intValue();
		} else if (unit == TimeLapseUtils.SECONDO) {
			result = new BigDecimal(String.valueOf(value)).movePointRight(2).intValue();
		}  			
    	return result;

	}
    
	/**
	 * Resolves a unit by its position in the map's value order, then picks the bar maximum; any
	 * failure gives 0.
	 */
	public static int getSeekBarMaxValue(int unitIndex,
			TreeMap<String, Double> unitsValues) {
		int result = 0;
		try {
			result = getSeekBarMaxValue(getValue(unitIndex, unitsValues));
		} catch (Exception e) {
		}
		return result;
	}
    
   
	public static int getSeekBarMaxValue(String unitName,
			TreeMap<String, Double> unitsValues) {
		int result = 0;
		try {
			result = getSeekBarMaxValue(getValue(unitName, unitsValues));
		} catch (Exception e) {
		}
		return result;
	}	
	
	public static int getSeekBarMaxValue(double unitValue) {
		// The fallback for an unrecognized unit is 6000.
		int result = 6000;
        if (unitValue == TimeLapseUtils.MESE) {
        	result = 12;
        } else if (unitValue == TimeLapseUtils.SETTIMANA) {
        	result = 4;
        } else if (unitValue == TimeLapseUtils.GIORNO) {
        	result = 30;
        } else if (unitValue == TimeLapseUtils.ORA) {
        	// Combined with the hundredths scale of getSeekBarProgress, these maxima mean 12
        	// hours, 60 minutes and 90 seconds; days, weeks and months count whole units up to 30,
        	// 4 and 12.
        	result = 1200;
        } else if (unitValue == TimeLapseUtils.MINUTO) {
        	result = 6000;
        } else if (unitValue == TimeLapseUtils.SECONDO) {
        	result = 9000;
        }  			
	    
		return result;

	}    
	
    
    /**
     * Day, week and month values are shown as plain numbers; hour, minute and second values are
     * turned into milliseconds for the Utils formatters. For example, 1.25 hours becomes 4,500,000
     * ms. An unknown unit gives an empty string.
     */
    public static String getSeekBarValueAsString(int progress, double unit, boolean stepped) {
    	
    	String result = "";
    	double valueDouble = getSeekBarValue(progress, unit, stepped);
    	
		if (unit == TimeLapseUtils.MESE) {
			result = String.valueOf(valueDouble);				
		} else if (unit == TimeLapseUtils.SETTIMANA) {
			result = String.valueOf(valueDouble);
		} else if (unit == TimeLapseUtils.GIORNO) {
			result = String.valueOf(valueDouble);
		} else if (unit == TimeLapseUtils.ORA) {
			result = Utils.formatHM(valueDouble*60d*60d*1000d);						                			
		} else if (unit == TimeLapseUtils.MINUTO) {
			result = Utils.formatMS(valueDouble*60d* 1000d);							                			
		} else if (unit == TimeLapseUtils.SECONDO) {					                
			result = Utils.formatS(valueDouble*1000d);									                			
		}
		return result;		
    }     
    
    
	public static double getSeekBarValue(int progress, double unit, boolean stepped) {
    	double result = 0d;
    	float stepVal = 1f;

		// Math.round returns a long and dividing it by a float gives a float, so stepped results
		// carry float precision before being widened to double.
		if (unit == TimeLapseUtils.MESE) {
			if (stepped) {
				stepVal = 30f;
				// Progress is an integer, so rounding progress*30 and dividing by 30 returns the
				// progress unchanged; the same holds for weeks and days.
				result = (Math.round(Double.valueOf(progress).doubleValue()*stepVal))/stepVal;					
			} else {
				result = (Double.valueOf(progress)*stepVal)/stepVal;	
			}
		} else if (unit == TimeLapseUtils.SETTIMANA) {
			if (stepped) {
				stepVal = 7f;
				result = (Math.round(Double.valueOf(progress).doubleValue()*stepVal))/stepVal;					
			} else {		
				result = (Double.valueOf(progress)*stepVal)/stepVal;	
			}
		} else if (unit == TimeLapseUtils.GIORNO) {
			//step di 1
			if (stepped) {
				stepVal = 1f;
				result = (Math.round(Double.valueOf(progress).doubleValue()*stepVal))/stepVal;					
			} else {
				result = Double.valueOf(progress);	
			}				            				
		} else if (unit == TimeLapseUtils.ORA) {
			//step 0.25
			if (stepped) {
				stepVal = 4f;
				// Progress counts hundredths of an hour, snapped to the nearest quarter: 137 gives
				// 1.37*4 = 5.48, rounded to 5, so 1.25.
				result = (Math.round((Double.valueOf(progress)/100d)*stepVal))/stepVal;					
			} else {
				result = Double.valueOf(progress)/100d;	
			}	                			
		} else if (unit == TimeLapseUtils.MINUTO) {
			//step 0.5
			if (stepped) {
				stepVal = 2f;
				// Minute and second progress snaps to the nearest half: 163 gives 1.63*2 = 3.26,
				// rounded to 3, so 1.5.
				result = (Math.round((Double.valueOf(progress)/100d)*stepVal))/stepVal;					
			} else {
				result = Double.valueOf(progress)/100d;	
			}							                			
		} else if (unit == TimeLapseUtils.SECONDO) {
			//step 0.5
			if (stepped) {
				stepVal = 2f;
				result = (Math.round((Double.valueOf(progress)/100d)*stepVal))/stepVal;					
			} else {
				result = Double.valueOf(progress)/100d;
			}
		}
		return result;
    }
    
	public static double getValue(String unitName, TreeMap<String, Double> unitsValues) {
		double result = 0d;
		try {
			// An unknown or null label throws inside the try and gives 0, the same as an unknown
			// unit elsewhere.
			result = unitsValues.get(unitName).doubleValue();
		} catch (Exception e) {
		}
		return result;
		
	}
	
	public static double getValue(int unitIndex, TreeMap<String, Double> unitsValues) {
		
		double result = 0d;
		try {
			// The index follows the comparator order of values(), not insertion order; an index
			// out of range gives 0.
			result = ((Double)unitsValues.values().toArray()[unitIndex]).doubleValue();
		} catch (Exception e) {
		}
		return result;		
	}
	
    public static String getTextValue(String unitNameValue, String unitName
    		, TreeMap<String, Double> unitsValues, boolean stepped) {
		String result = "";

		try {
			// The text must be an integer progress; decimals or other text give an empty string.
			Integer progress = Integer.valueOf(unitNameValue);
			result = getTextValue(progress.intValue(), unitName, unitsValues, stepped);
		} catch (NumberFormatException e) {}
		return result;
    }
    
	public static String getTextValue(int progress, String unitName
			, TreeMap<String, Double> unitsValues, boolean stepped) {
		String result = "";
		try {	    	
			// The label is resolved to its unit in seconds first; an unknown label gives unit 0,
			// which getSeekBarValueAsString turns into an empty string.
			double unit = getValue(unitName, unitsValues);
			result = getSeekBarValueAsString(progress, unit, stepped);
		} catch (NumberFormatException e) {
		}
		return result;
	}

}
