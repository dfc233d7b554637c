/*
 * Builds the lookup tables behind an exposure calculator and derives a shutter speed from a light
 * level, aperture and ISO. initValues fills every map and must run before any lookup; the
 * light-level labels are assembled from string resources through Utils.getString. Shutter speeds
 * and light levels live in TreeMaps whose comparators read values from private unsorted maps, so
 * both sorted maps depend on those backing maps. getShutterSpeed adds the ISO's stop offset to the
 * light EV, turns that into seconds using the aperture, and snaps the result to the nearest
 * tabulated speed label.
 */
package it.sylenix.functions.exposure;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ExpUtils {

	/**
	 * The value, not the label, is squared in getShutterSpeed, so f/8 uses 7.9999.
	 */
	public static Map<String, Double> fNumberValues;
	/**
	 * Labels iterated in ascending order of seconds, which getNearestShutterSpeed relies on.
	 */
	public static TreeMap<String, Double> shutterSpeedValues;
	public static Map<String, Double> isoValues;
	/**
	 * Light-level labels ordered from EV -6 up to +18.
	 */
	public static TreeMap<String, Double> lightLevelValues;
	/**
	 * Comparator base for shutterSpeedValues; changing a value here after putAll would leave the
	 * TreeMap's order stale.
	 */
	private static Map<String, Double> unsortedShutterSpeedValues;
	private static Map<String, Double> unsortedLightLevelValues;

	private static ShutterSpeedComparator ssc;
	private static LightValueComparator lvc;

	/**
	 * ISO to its offset in stops from ISO 100, one per doubling, e.g. 400 maps to 2.0; lookups
	 * need the exact double key.
	 */
	public static Map<Double, Double> fStopISOToEV;

	/**
	 * Rebuilds every map on each call; the light-level text is resolved through Utils.getString
	 * when this runs.
	 */
	public static void initValues() {

		//EXPOSURE VALUES
		unsortedLightLevelValues = new HashMap<String, Double>();

		// Key is the signed EV, a newline and indented descriptions; the value holds the same EV
		// as a number, which drives the sort.
		unsortedLightLevelValues.put("- 6 \n     "+Utils.getString(R.string.exp_landscape_lit_by_starlight_only), -6.0);
		unsortedLightLevelValues.put("- 5 \n     "+Utils.getString(R.string.exp_landscape_lit_by_crescent_moon), -5.0);
		unsortedLightLevelValues.put("- 4 \n     "+Utils.getString(R.string.exp_Meteors_open_shutter)+"\n     "+
		Utils.getString(R.string.exp_close_up_lit_by_full_moon)+"\n     "+Utils.getString(R.string.exp_landscape_lit_by_half_moon), -4.0);
		unsortedLightLevelValues.put("- 3 \n     "+Utils.getString(R.string.exp_Landscape_lit_by_full_moon), -3.0);
		unsortedLightLevelValues.put("- 2 \n     "+Utils.getString(R.string.exp_Snowscape_lit_by_full_moon), -2.0);
		unsortedLightLevelValues.put("- 1 \n     "+Utils.getString(R.string.exp_Subject_lit_by_dim_or_indirect_artificial_light), -1.0);
		unsortedLightLevelValues.put("  0 \n     "+Utils.getString(R.string.exp_Subject_lit_by_weak_artificial_light), 0.0);
		unsortedLightLevelValues.put("+ 1 \n     "+Utils.getString(R.string.exp_Distant_view_of_city_skyline_or_floodlit_buildings), 1.0);
		unsortedLightLevelValues.put("+ 2 \n     "+Utils.getString(R.string.exp_Lightning_open_shutter)+"\r\n     "+Utils.getString(R.string.exp_lunar_eclipse), 2.0);
		unsortedLightLevelValues.put("+ 3 \n     "+Utils.getString(R.string.exp_Fireworks_open_shutter)+"\n     "+Utils.getString(R.string.exp_Christmas_lights), 3.0);
		unsortedLightLevelValues.put("+ 4 \n     "+Utils.getString(R.string.exp_Subjects_by_candle_light)+"\n     "+Utils.getString(R.string.exp_floodlit_buildings_and_structures)+"\n     "+Utils.getString(R.string.exp_subject_under_bright_street_lighting), 4.0);
		unsortedLightLevelValues.put("+ 5 \n     "+Utils.getString(R.string.exp_Domestic_interiors_at_night)+"\n     "+Utils.getString(R.string.exp_subject_lit_by_campfire_or_bonfire), 5.0);
		unsortedLightLevelValues.put("+ 6 \n     "+Utils.getString(R.string.exp_Brightly_lit_domestic_interiors_at_night)+"\n     "+Utils.getString(R.string.exp_computer_screens)+"\n     "+Utils.getString(R.string.exp_fairgrounds_and_amusement_parks), 6.0);
		unsortedLightLevelValues.put("+ 7 \n     "+Utils.getString(R.string.exp_Brightly_lit_streets)+"\n     "+Utils.getString(R.string.exp_indoor_sports)+"\n     "+Utils.getString(R.string.exp_stage_shows)+"\n     "+Utils.getString(R.string.exp_circuses)+"\n     "+Utils.getString(R.string.exp_interior_of_dense_forest), 7.0);
		unsortedLightLevelValues.put("+ 8 \n     "+Utils.getString(R.string.exp_Brightly_lit_shop_windows)+"\n     "+Utils.getString(R.string.exp_bonfires)+"\n     "+Utils.getString(R.string.exp_floodlit_sports)+"\n     "+Utils.getString(R.string.exp_bright_fluorescent_lighting), 8.0);
		unsortedLightLevelValues.put("+ 9 \n     "+Utils.getString(R.string.exp_Skylines_10_minutes_after_sunset)+"\n     "+Utils.getString(R.string.exp_neon_lights)+"\n     "+Utils.getString(R.string.exp_stage_lighting)+"\n     "+Utils.getString(R.string.exp_spotlighting), 9.0);
		unsortedLightLevelValues.put("+10 \n     "+Utils.getString(R.string.exp_Skylines_immediately_after_sunset)+"\n     "+Utils.getString(R.string.exp_subjects_in_deep_shade), 10.0);
		unsortedLightLevelValues.put("+11 \n     "+Utils.getString(R.string.exp_Sunsets)+"\n     "+Utils.getString(R.string.exp_subject_in_open_shade), 11.0);
		unsortedLightLevelValues.put("+12 \n     "+Utils.getString(R.string.exp_Subject_in_heavy_overcast_sun_location_not_visible), 12.0);
		unsortedLightLevelValues.put("+13 \n     "+Utils.getString(R.string.exp_Subject_in_bright_daylight_no_shadows_sun_makes_bright_area_in_clouds), 13.0);
		unsortedLightLevelValues.put("+14 \n     "+Utils.getString(R.string.exp_Subject_in_weak_hazy_sun_soft_shadows_sun_visible_through_clouds)+"\n     "+Utils.getString(R.string.exp_full_moon_as_subject), 14.0);
		unsortedLightLevelValues.put("+15 \n     "+Utils.getString(R.string.exp_Bright_or_strong_hazy_sun_distinct_sharp_shadows), 15.0);
		unsortedLightLevelValues.put("+16 \n     "+Utils.getString(R.string.exp_Subject_in_bright_sunlight_on_light_sand_or_snow), 16.0);
		unsortedLightLevelValues.put("+17 \n     "+Utils.getString(R.string.exp_White_buildings_or_subjects_in_bright_sunlight), 17.0);
		unsortedLightLevelValues.put("+18 \n     "+Utils.getString(R.string.exp_Subject_lit_by_high_pressure_mercury_vapor_lamp), 18.0);
		unsortedLightLevelValues.put("+18 \n     "+Utils.getString(R.string.exp_Subject_lit_by_high_intensity_xenon_arc_lamp), 18.0);

		// Sorted by EV ascending; labels sharing an EV are ordered by their text, so both are kept.
		lvc =  new LightValueComparator(unsortedLightLevelValues);
		lightLevelValues = new TreeMap<String,Double>(lvc);
		// putAll inserts through the comparator, which looks each key up in
		// unsortedLightLevelValues; this works because both maps hold the same keys.
		lightLevelValues.putAll(unsortedLightLevelValues);

		//FNUMBER VALUES
		fNumberValues = new HashMap<String, Double>();
		fNumberValues.put("f/  1.0", 1.0);
		fNumberValues.put("f/  1.1", 1.1224);
		fNumberValues.put("f/  1.2", 1.2259);
		fNumberValues.put("f/  1.4", 1.4142);
		fNumberValues.put("f/  1.6", 1.5874);
		fNumberValues.put("f/  1.8", 1.7817);
		fNumberValues.put("f/  2.0", 2.0);
		fNumberValues.put("f/  2.4", 2.3784);
		fNumberValues.put("f/  2.8", 2.8284);
		fNumberValues.put("f/  3.3", 3.3635);
		fNumberValues.put("f/  4.0", 3.9999);
		fNumberValues.put("f/  4.8", 4.7568);
		fNumberValues.put("f/  5.6", 5.6468);
		fNumberValues.put("f/  6.7", 6.7271);
		fNumberValues.put("f/  8", 7.9999);
		fNumberValues.put("f/  9.5", 9.5136);
		fNumberValues.put("f/ 11", 11.3137);
		fNumberValues.put("f/ 13", 13.4543);
		fNumberValues.put("f/ 16", 15.9999);
		fNumberValues.put("f/ 19", 19.0273);
		fNumberValues.put("f/ 22", 22.6274);
		fNumberValues.put("f/ 32", 31.9999);
		fNumberValues.put("f/ 45", 45.2548);
		fNumberValues.put("f/ 64", 63.9999);
		fNumberValues.put("f/ 90", 90.5096);
		fNumberValues.put("f/128", 127.999);

		//ISO VALUES
		isoValues = new HashMap<String,Double>();
		isoValues.put("   12",12.0);
		isoValues.put("   25",25.0);
		isoValues.put("   50",50.0);
		isoValues.put("  100",100.0);
		isoValues.put("  200",200.0);
		isoValues.put("  400",400.0);
		isoValues.put("  800",800.0);
		isoValues.put(" 1600",1600.0);
		isoValues.put(" 3200",3200.0);
		isoValues.put(" 6400",6400.0);
		isoValues.put("12800",12800.0);

		//iso->f-stop table
		fStopISOToEV = new HashMap<Double,Double>();
		fStopISOToEV.put(12.0,-3.0);
		fStopISOToEV.put(25.0,-2.0);
		fStopISOToEV.put(50.0,-1.0);
		fStopISOToEV.put(100.0,0.0);
		fStopISOToEV.put(200.0,1.0);
		fStopISOToEV.put(400.0,2.0);
		fStopISOToEV.put(800.0,3.0);
		fStopISOToEV.put(1600.0,4.0);
		fStopISOToEV.put(3200.0,5.0);
		fStopISOToEV.put(6400.0,6.0);
		fStopISOToEV.put(12800.0,7.0);

		//SHUTTER SPEED
		unsortedShutterSpeedValues = new HashMap<String,Double>();
		// Placeholder at the short end; its value is replaced further down.
		unsortedShutterSpeedValues.put("--",0.00002);
		unsortedShutterSpeedValues.put("1/8000s",(1.0/8000.0));
		unsortedShutterSpeedValues.put("1/4000s",(1.0/4000.0));
		unsortedShutterSpeedValues.put("1/2000s",(1.0/2000.0));
		unsortedShutterSpeedValues.put("1/1000s",(1.0/1000.0));
		unsortedShutterSpeedValues.put("1/500s",(1.0/500.0));
		unsortedShutterSpeedValues.put("1/250s",(1.0/250.0));
		unsortedShutterSpeedValues.put("1/125s",(1.0/125.0));
		unsortedShutterSpeedValues.put("1/60s",0.01667);
		unsortedShutterSpeedValues.put("1/30s",0.03333);
		unsortedShutterSpeedValues.put("1/15s",0.06667);
		unsortedShutterSpeedValues.put("1/8s",(1.0/8.0));
		unsortedShutterSpeedValues.put("1/4s",(1.0/4.0));
		unsortedShutterSpeedValues.put("1/2s",1.0/2.0);

		double i=0.0;
		// Adds 1s to 59s; intValue drops the decimal so keys read 1s, not 1.0s.
		for(i=1.0;i<60.0;i++){
			unsortedShutterSpeedValues.put(Double.valueOf(i).intValue()+"s", i);
		}
		// Adds 1m to 59m as multiples of 60 seconds; stopping at 59 keeps 60m from sharing 3600
		// with 1h, which the value-only comparator would merge.
		for(i=1.0;i<60;i++){
			unsortedShutterSpeedValues.put(Double.valueOf(i).intValue()+"m", i*60);
		}
		// Adds 1h to 499h, the last being 1,796,400 seconds.
		for(i=1.0;i<500;i++){
			unsortedShutterSpeedValues.put(Double.valueOf(i).intValue()+"h", i*60*60);
		}

		// Overwrites the value put for "--" above, so the map holds a single "--" that sorts last
		// at 1,803,600 seconds, just above 499h.
		unsortedShutterSpeedValues.put("--",60.0*60.0*500.0*1.002);

		//sort shutter speed list
		ssc =  new ShutterSpeedComparator(unsortedShutterSpeedValues);
		// No two values in the table are equal, so every key survives the value-only comparator.
		shutterSpeedValues = new TreeMap<String,Double>(ssc);
		shutterSpeedValues.putAll(unsortedShutterSpeedValues);

	}

	/**
	 * Unknown labels give 0.0, which has no entry in fStopISOToEV.
	 */
	public double getIso(String isoName){
		Double iso = isoValues.get(isoName);
		return (iso != null) ? iso.doubleValue() : 0.0;

	}

	public static Map<String, String> getShutterSpeed(double lightLevelValue, double apertureValue,double isoValue) {
		Map<String, String> ret =new HashMap<String, String>();
		// Unboxing throws NullPointerException when isoValue is not one of the eleven table keys,
		// such as the 0.0 getIso returns for an unknown label.
		double fStop = fStopISOToEV.get(isoValue);
		/*SS = (f-stop^2)/(2^EV)
		 * where EV= exposure value*/
		double EV = lightLevelValue+fStop;
		// Each extra EV halves the time. Example: f/8 (7.9999), light EV 12, ISO 100 give
		// 63.998/4096, about 0.0156 s.
		double shutterSpeedValue = (Math.pow(apertureValue, 2))/(Math.pow(2, EV));
		// Continuing the example, 0.0156 lies between 1/125s (0.008) and 1/60s (0.01667) and is
		// nearer the latter, so 1/60s is returned.
		String shutterSpeedRes = getNearestShutterSpeed(shutterSpeedValue);
		// Aperture is reported as the raw double, e.g. 7.9999, not its label.
		ret.put("aperture", String.valueOf(apertureValue));
		ret.put("shutterSpeed", String.valueOf(shutterSpeedRes));
		return ret;
	}

	/*look for the nearest shutter speed value in a seconds amount*/
	private static String getNearestShutterSpeed(double shutterSpeedInSeconds){
		// Stays "--" when every table value is below the request, i.e. above 1,803,600 seconds.
		String ret="--";
		String oldKey="0s";
		double oldValue=0.0;
		for (Map.Entry<String, Double> entry : shutterSpeedValues.entrySet()) {
			String newKey = entry.getKey();
			double newValue = entry.getValue();
			// oldValue is 0.0 only before the first entry, so that entry is always taken as the
			// lower candidate; a request shorter than 1/8000s therefore compares 1/8000s with
			// 1/4000s.
			if(newValue<shutterSpeedInSeconds || oldValue==0.0){
				//keep the first value and every value below the requested one
				oldValue=newValue;
				oldKey=newKey;
				continue;
			}
			// Reached at the first value not below the request, which is compared with the largest
			// value below it.
			double diffWithOldValue=Math.abs(oldValue-shutterSpeedInSeconds);
			double diffWithNewValue=Math.abs(newValue-shutterSpeedInSeconds);
			// A tie goes to the longer speed, newKey.
			if(diffWithOldValue<diffWithNewValue){
				ret=oldKey;
			}
			else{
				ret=newKey;
			}
			// Stops at the first bracketing pair, since later entries are all larger.
			break;
		}

		return ret;
	}

	

	/**
	 * Orders keys by their value in base, then by their text. A key missing from base makes
	 * base.get return null, so comparing or looking it up throws NullPointerException.
	 */
	static class LightValueComparator implements Comparator<String> {

	    /**
	     * Holds the same map instance that initValues fills, not a copy.
	     */
	    Map<String, Double> base;
	    public LightValueComparator(Map<String, Double> base) {
	        this.base = base;
	    }

	    public int compare(String a, String b) {
	            int byValue = base.get(a).compareTo(base.get(b));
	            return byValue != 0 ? byValue : a.compareTo(b);
	    }
	}

	/**
	 * Orders shutter speeds by their value in seconds alone, so keys sharing a value would merge.
	 */
	static class ShutterSpeedComparator implements Comparator<String> {

	    Map<String, Double> base;
	    public ShutterSpeedComparator(Map<String, Double> base) {
	        this.base = base;
	    }

	    // Note: this comparator imposes orderings that are inconsistent with equals.    
	    public int compare(String a, String b) {
	            // Example: 2s sorts before 10s by value although the text sorts the other way; a
	            // key absent from base makes base.get return null and throws NullPointerException.
	            return base.get(a).compareTo(base.get(b));
	    }
	}
}
