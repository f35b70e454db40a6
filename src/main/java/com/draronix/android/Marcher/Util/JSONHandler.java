/*
 * Turns a route response in JSON into a Road holding an array of lat/lng points. The response
 * status must be ok, compared without case. Its routes, their legs and each leg's steps are walked
 * in order, and each leg with steps overwrites mRoad.mRoute, so the Road ends up with the points
 * of the last such leg. A missing required field or malformed JSON stops parsing and returns the
 * Road as built so far.
 */
package com.draronix.android.Marcher.Util;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.Road;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONHandler {
    
    Road mRoad = new Road();
    public JSONHandler(){}
    public Road parseResponse(String response){
        JSONObject jObject;
        // This local Road is what parseResponse fills and returns; the mRoad field is not used
        // here.
        Road mRoad = new Road();
        double[][] route_points;
        JSONArray jArray;
        try{
        jObject = new JSONObject(response);
        Logger.printMessage("G API response:",jObject.toString(),Log.DEBUG);
        String status = jObject.getString("status");
        // Any other status skips parsing and returns a Road whose route was never set.
        if(status.equalsIgnoreCase("ok")){
            jArray = jObject.getJSONArray("routes");
            if(jArray.length()!=0){
                //every loop is for each routes[]
                for(int k=0;k<jArray.length();k++){
                    JSONObject jRoutesChild = jArray.getJSONObject(k);
                    if(jRoutesChild.optJSONArray("legs")!= null ){                   
                    JSONArray jArrayLegs = jRoutesChild.getJSONArray("legs");
                    //every loop is for each legs
                    for(int i=0;i<jArrayLegs.length();i++){
                        JSONObject jLegsChild = jArrayLegs.getJSONObject(i);
                        if(jLegsChild.optJSONArray("steps")!= null ){
                        JSONArray jArraySteps = jLegsChild.getJSONArray("steps");
                        //every loop is for each steps
                        route_points= new double[jArraySteps.length()+1][2];
                      int counter=0;
                      for(int j=0;j<jArraySteps.length();j++){
                          JSONObject jStepsChild = jArraySteps.getJSONObject(j);
                          if(j==0){
                              route_points[counter][0]=jStepsChild.getJSONObject("start_location").getDouble("lat");
                              route_points[counter][1]=jStepsChild.getJSONObject("start_location").getDouble("lng");
                              counter++;
                          }
                          route_points[counter][0]=jStepsChild.getJSONObject("end_location").getDouble("lat");
                          route_points[counter][1]=jStepsChild.getJSONObject("end_location").getDouble("lng");
                          counter++;
                      }
                      mRoad.mRoute=route_points;
                    }
                    }
                    }
                }
            }
        }
            
        }catch(JSONException e){
            Logger.printMessage("JSON response - get route pts -", e.getMessage(),Log.DEBUG);
           
            return mRoad;
        }
        return mRoad;
    }
}
