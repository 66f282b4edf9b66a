/*
 * Sets up Google-specific services. The two-argument constructor stores the downloader service
 * class and the IAP public key; Setup then builds a GoogleExpansionHandler, registers it with the
 * lifecycle and SDLActivity, but only when a service class was given. The three-argument
 * constructor calls Setup without a service class, so it creates no expansion handler.
 */
package com.selrorio.engine;

public class GoogleFactory extends BaseFactory{
    
    Class m_DownloaderServiceClass;
    SDLActivity mActivity;
    
    public GoogleFactory(Class DownloaderServiceClass, String PublicKey){ 
        m_DownloaderServiceClass = DownloaderServiceClass;
        // The key is static, so the last factory constructed sets it for all IAP instances.
        IAP.PublicKey = PublicKey;
    }
    
    public GoogleFactory(SDLActivity Activity_, LifeCycle LifeCycleInstance, PromoManager PromoManagerInstance){
        Setup(Activity_, LifeCycleInstance, PromoManagerInstance);
    }
    
    public void Setup(SDLActivity Activity_, LifeCycle LifeCycleInstance, PromoManager PromoManagerInstance){
        mActivity = Activity_;
        
        if(m_DownloaderServiceClass != null){
            ExpansionHandler ExpansionListener = new GoogleExpansionHandler(mActivity, m_DownloaderServiceClass);
            LifeCycleInstance.AddListener(ExpansionListener);
            SDLActivity.SetExpansionHandler(ExpansionListener);
        }
    }
}
