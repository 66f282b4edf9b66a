/*
 * Default in-app purchase listener: every purchase and restore method is empty and IsPurchased
 * always returns false. The only logic is onActivityResult, which claims an activity result when
 * its request code equals the static code.
 */
package com.selrorio.engine;

import android.content.Intent;

public class IAP extends LifeCycleListener{
    public IAP(){
        super();
    }
    
    public void Purchase(){
    }
    
    public void Restore(){
    }
    
    public void PurchaseByIDNew(String ProductID, int Consumable){
    }
    
    public void PurchaseByID(String ProductID, int Consumable){
    }
    
    public void RestoreByID(String ProductID){
    }
    
    public void ForceEnded(){
    }
    
    public void ObtainCallbackInfos(){
    }
    
    public void RequestInfos(Object Args){
	}
    
    public boolean IsPurchased(String Product){
        return false;
    }
    
    /**
     * Returns true only for request code 1138 by default, so results of other activities are left
     * to other listeners.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return GetActivityResultCode() == requestCode;
    }
    
    public int GetActivityResultCode(){
        return mActivityResultCode;
    }
    
    public void RestoreAndUpdate(Object IDs, Object ConsumableFlags){
        
    }
    
    /**
     * Static, so all IAP instances share one request code.
     */
    static int mActivityResultCode  = 1138;
    /**
     * Set by GoogleFactory's two-argument constructor.
     */
    public static String PublicKey;
    
    private String getProductID(){
        return "";
    }
}
