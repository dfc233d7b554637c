/*
 * Builds the launcher screen that lists four photo calculators. Each one is a SingleFunction with
 * a name, a description, an icon and an enabled flag from Utils.isOwnedFunction, except print
 * size, which is always enabled. The list is flattened into one map per row and bound through a
 * SimpleAdapter to the functions_list_detail row layout. A tap reads that row's map back and
 * starts the activity whose localized name matches the row's name. onStart and onStop report the
 * screen to EasyTracker.
 */
package it.sylenix.functions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.sylenix.data.SingleFunction;
import it.sylenix.functions.dof.DepthOfFieldActivity;
import it.sylenix.functions.exposure.ExposureActivity;
import it.sylenix.functions.printSize.PrintSizeActivity;
import it.sylenix.functions.timelapse.TimeLapseActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunctionsListActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so the title
		// bar is dropped first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.functions_list);
        
        // Row order is the order of the add calls below, and the adapter shows rows in that same
        // order.
        List<SingleFunction> functionsList = new ArrayList<SingleFunction>();
        SingleFunction function = null;
        
        //the dof function is always the first one in the list
        function = new SingleFunction();
        function.setName(getString(R.string.dof_function_name));
        function.setDescription(getString(R.string.dof_function_description));
        function.setImageRes(R.drawable.dof_calculator);
        function.setEnabled(Utils.isOwnedFunction("dof_calculator", false));
        functionsList.add(function);

        function = new SingleFunction();
        function.setName(getString(R.string.exposure_function_name));
        function.setDescription(getString(R.string.exposure_function_description));
        function.setImageRes(R.drawable.exposure_calculator);
        function.setEnabled(Utils.isOwnedFunction("exp_calculator", false));
        functionsList.add(function);
        
        function = new SingleFunction();
        function.setName(getString(R.string.timelapse_function_name));
        function.setDescription(getString(R.string.timelapse_function_description));
        function.setImageRes(R.drawable.timelapse_calculator);
        function.setEnabled(Utils.isOwnedFunction("timelapse_calculator", false));
        functionsList.add(function);
        
        function = new SingleFunction();
        function.setName(getString(R.string.print_size_function_name));
        function.setDescription(getString(R.string.print_size_function_description));
        function.setImageRes(R.drawable.print_size_calculator);
        // Print size has no ownership check and is offered as enabled to every user.
        function.setEnabled(true);
        functionsList.add(function);
        
        // One map per row, and its keys must match the from array further down.
        ArrayList<HashMap<String,Object>> data =new ArrayList<HashMap<String,Object>>();
        for(SingleFunction s:functionsList){
        	HashMap<String,Object> settingMap = new HashMap<String,Object>();
        	settingMap.put("image", s.getImageRes());
        	settingMap.put("name", s.getName());
        	settingMap.put("description", s.getDescription());
        	
        	// The status key is set in both branches, so every row binds a drawable to
        	// functionDisabledImage: disabled_function for a locked function, enabled_function
        	// otherwise.
        	if(!s.isEnabled()){
        		settingMap.put("disabledImage", R.drawable.disabled_function);
        	}
        	else{
        		settingMap.put("disabledImage", R.drawable.enabled_function);
        	}
        	
        	data.add(settingMap);
        }
        
        // from and to pair up by index: "image" goes to functionImage, "name" to functionName, and
        // so on. SimpleAdapter shows an Integer bound to an ImageView as a drawable resource.
        String from[] = {"image", "name", "description", "disabledImage"};
        int to[] = {R.id.functionImage, R.id.functionName, R.id.functionDescription, R.id.functionDisabledImage};
        
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.functions_list_detail, from, to);

        //show in ListView
        ListView lv = (ListView) findViewById(R.id.functionsList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// getItem returns the HashMap stored in data at that position, which is why the
				// cast holds.
				HashMap<String,Object> settingMap = (HashMap<String,Object>)((SimpleAdapter)parent.getAdapter()).getItem(pos);
        
        		// Dispatch compares the row's name with each localized function name, ignoring
        		// case, instead of using pos. The enabled flag is not read here, so a disabled row
        		// still opens its activity.
        		if(settingMap != null){
        			//if the user selected the DOF function
        			if(getString(R.string.dof_function_name).equalsIgnoreCase((String)settingMap.get("name"))){
        				Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), DepthOfFieldActivity.class);
                		startActivity(intent);
                	}
        			
        			//if the user selected the exposure function
        			if(getString(R.string.exposure_function_name).equalsIgnoreCase((String)settingMap.get("name"))){
        				Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), ExposureActivity.class);
                		startActivity(intent);
                	}
        			
        			//if the user selected the time lapse function
        			if(getString(R.string.timelapse_function_name).equalsIgnoreCase((String)settingMap.get("name"))){
        				Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), TimeLapseActivity.class);
                		startActivity(intent);
                	}
        			
        			//if the user selected the print size function
        			if(getString(R.string.print_size_function_name).equalsIgnoreCase((String)settingMap.get("name"))){
        				Intent intent = new Intent();
                		intent.setClass(getApplicationContext(), PrintSizeActivity.class);
                		startActivity(intent);
                	}
        		}
			}
		});
	}

  	@Override
  	public void onStart() {
  	  super.onStart();
  	  // Paired with activityStop in onStop, so the tracker sees only the span while this screen is
  	  // visible.
  	  EasyTracker.getInstance(this).activityStart(this);
  	}

  	@Override
  	public void onStop() {
  	  super.onStop();
  	  EasyTracker.getInstance(this).activityStop(this);
  	}
}
