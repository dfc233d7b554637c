/*
 * Turns the labels a user picks for camera, aperture and unit into numbers and computes depth of
 * field from them. initValues must run before anything else, since until then the three static
 * maps are null. The instance getters map a label to its number with a 0.0 fallback.
 * getDeepOfFieldValues combines those numbers into a hyperfocal distance and returns near limit,
 * far limit, depth of field and hyperfocal as formatted strings in the chosen output unit.
 */
package it.sylenix.functions.dof;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DofUtils {

	/**
	 * Circle of confusion in millimetres per camera or format label; some entries are computed
	 * from sensor dimensions by calculateCoc instead of listed.
	 */
	public static Map<String, Double> cocValues;
	/**
	 * Keys carry padding spaces, so a lookup must match them exactly; values can differ from
	 * labels, e.g. "f/ 11" yields 11.3137.
	 */
	public static Map<String, Double> fNumberValues;
	/**
	 * Factor that converts a distance in the labelled unit to metres.
	 */
	public static Map<String, Double> unitsValues;

	public static void initValues() {
		cocValues = new HashMap<String, Double>();

		cocValues.put("Canon 1D", 0.023);
		cocValues.put("Canon 1Ds, 5D", 0.030);
		cocValues.put("Canon 7D, 10D - 60D", 0.019);
		cocValues.put("Canon D30, D60", 0.019);
		cocValues.put("Canon 300D - 650D", 0.019);
		cocValues.put("Canon 1000D, 1100D", 0.019);
		cocValues.put("Canon PowerShot G1X", 0.016);
		cocValues.put("Canon PowerShot S110 - S330", 0.005);
		cocValues.put("Canon PowerShot SX1 IS - SX260 HS", 0.005);
		cocValues.put("Fujifilm S series", 0.020);
		cocValues.put("Kodak DCS 14", 0.030);
		cocValues.put("Nikon 1", 0.011);
		cocValues.put("Nikon D3, D3x, D3s", 0.030);
		cocValues.put("Nikon D60 - D300", 0.020);
		cocValues.put("Nikon D700 - D800", 0.030);
		cocValues.put("Nikon D3000 - D7000", 0.020);
		cocValues.put("Olympus E series", 0.015);
		cocValues.put("Olympus micro 4/3", calculateCoc(17.3, 13.0));
		cocValues.put("Panasonic Lumix DMC FZ4 - FZ47", 0.005);
		cocValues.put("Panasonic Lumix DMC FZ48 - FZ50", 0.006);
		cocValues.put("Panasonic Lumix DMC FZ100 - FZ150", 0.005);
		cocValues.put("Panasonic Lumix DMC FZ1000", calculateCoc(13.2, 8.8));
		cocValues.put("Panasonic G series", 0.015);
		cocValues.put("Pentax K series", 0.020);
		cocValues.put("Samsung NX series", 0.020);
		cocValues.put("Sony A100 - A700", 0.020);
		cocValues.put("Sony A850 - A900", 0.030);
		cocValues.put("Sony NEX series", 0.020);
		cocValues.put("Sony A33 - A77", calculateCoc(23.7, 15.6));
		cocValues.put("Sony A7 series", calculateCoc(35.8, 23.9));
		cocValues.put("Sigma SD series", 0.020);
		cocValues.put("Film 35mm", 0.030);
		cocValues.put("4/3 System", 0.015);
		cocValues.put("Micro 4/3 System", calculateCoc(17.3, 13.0));
		cocValues.put("Medium Format 6x4.5", 0.045);
		cocValues.put("Medium Format 6x6", 0.049);
		cocValues.put("Medium Format 6x7", 0.060);
		cocValues.put("Medium Format 6x9", 0.070);
		cocValues.put("Large Format 4x5", 0.100);
		cocValues.put("Large Format 5x7", 0.150);
		cocValues.put("Compact Camera 1/3\" Sensor", 0.004);
		cocValues.put("Compact Camera 1/2\" Sensor", 0.0053);
		cocValues.put("Compact Camera 1/1.8\" Sensor", 0.0059);
		cocValues.put("Compact Camera 1/1.7\" Sensor", 0.0063);
		cocValues.put("Compact Camera 2/3\" Sensor", 0.0073);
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
		unitsValues = new HashMap<String, Double>();
		unitsValues.put("m", 1.0);
		unitsValues.put("cm", 0.01);
		unitsValues.put("ft", 0.3048);
		unitsValues.put("in", 0.0254);
	}

	/**
	 * Unknown names, null included since HashMap accepts a null key, return 0.0; a zero coc makes
	 * the hyperfocal division by fNumber*coc infinite.
	 */
	public double getCircleOfConfusion(String cameraName) {

		Double coc = cocValues.get(cameraName);
		return (coc != null) ? coc.doubleValue() : 0.0;
	}

	public double getfNumber(String fNumberName) {
		Double x = fNumberValues.get(fNumberName);
		return (x != null) ? x.doubleValue() : 0.0;
	}

	/**
	 * Returns 0.0 for an unknown unit; passed as outputUnitsMultiplier, that zero makes the
	 * divided results infinite or NaN.
	 */
	public double getUnitsMultiplier(String unitName) {
		Double x = unitsValues.get(unitName);
		return (x != null) ? x.doubleValue() : 0.0;
	}

	public double getFocalLength(double focalValue, double unitsMultiplier) {

		return focalValue * unitsMultiplier;

	}

	/**
	 * Every branch fills all four keys: near, far, dof and hyper. Results are metres divided by
	 * outputUnitsMultiplier, so passing 0.3048 expresses them in feet.
	 */
	public static Map<String, String> getDeepOfFieldValues(double distance, double focalLength,
			double distanceUnitsMultiplier, double outputUnitsMultiplier, double fNumber, double coc) {

		Map<String, String> ret = new HashMap<String, String>();
		String near = "";
		String far = "";
		String dof = "";
		String hyper = "";
		// Converts the focus distance to metres so it matches hyperResult.
		distance= distance*distanceUnitsMultiplier;
		//coc = sqrt((width_sensor^2) + (height_sensor^2)) / resolution_sensor_allowed
		
		
		//hyperResult = ( (Focal Length)*(Focal Length)/(aperture*Circle of confusion) );
		double hyperResult=( (focalLength*focalLength)/(1000*(fNumber*coc))) + (focalLength/1000);
		// Rounds to at most two decimals and drops trailing zeros; the decimal separator follows
		// the default locale.
		DecimalFormat decimalformat= new DecimalFormat("#.##");
		
		
		//near limit = (Hyperfocal * Focus Distance) / (Hyperfocal + Focus Distance)
		//far limit = (Hyperfocal * Focus Distance) / (Hyperfocal - Focus Distance)
		//Depth of field = far limit - near limit
		if (distance >= hyperResult){
			
			// At exactly the hyperfocal distance H*d/(H+d) reduces to H/2 and the far limit is
			// infinite, so far and dof become localized words instead of numbers.
			if (distance == hyperResult){
				double nearResult=hyperResult/2;
				near= decimalformat.format(nearResult / outputUnitsMultiplier);
				far = Utils.getString(R.string.infinity);
				dof = Utils.getString(R.string.infinite);
				hyper= decimalformat.format(hyperResult / outputUnitsMultiplier);
			}
			
			else if (distance > hyperResult){
				// Example: H=41.72 m and d=100 m give a near limit of about 29.44 m.
				double nearResult = (hyperResult*distance)/(hyperResult+distance);
				near= decimalformat.format(nearResult / outputUnitsMultiplier);
				far = Utils.getString(R.string.infinity);
				dof = Utils.getString(R.string.infinite);
				hyper= decimalformat.format(hyperResult / outputUnitsMultiplier);
			}
			

		} 
		else {
			// Distance is below hyperResult here, so H-d is positive. With H about 41.72 m and
			// d=10 m: near about 8.07, far about 13.15, dof about 5.09 metres. A NaN value also
			// lands here, because both comparisons above are false for it.
			double nearResult = (hyperResult*distance)/(hyperResult+distance);
			double farResult = (hyperResult*distance)/(hyperResult-distance);
			double dofResult = farResult - nearResult;
			near= decimalformat.format(nearResult / outputUnitsMultiplier);
			far= decimalformat.format(farResult / outputUnitsMultiplier);
			dof= decimalformat.format(dofResult / outputUnitsMultiplier);
			hyper= decimalformat.format(hyperResult / outputUnitsMultiplier);
		}
		
		
		ret.put("near",near);
		ret.put("far", far);
		ret.put("dof", dof);
		ret.put("hyper", hyper);
		
		return ret;

	}

	/**
	 * Divides the sensor diagonal by 1500. Example: 17.3 x 13.0 mm has a diagonal of about 21.64,
	 * giving about 0.0144 mm.
	 */
	public static double calculateCoc(double sensorWidth, double sensorHeight) {
		return (Math.sqrt(Math.pow(sensorWidth, 2) + Math.pow(sensorHeight, 2)) / 1500.0);
	}

}
