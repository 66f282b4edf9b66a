/*
 * Factory that registers an IAP object as a lifecycle listener and hands it to SDLActivity once
 * Setup receives an activity.
 */
package com.selrorio.engine;

public class SelrorioDistributorFactory extends BaseFactory
{
	SDLActivity mActivity;
	IAP m_Iap;
	
	public SelrorioDistributorFactory(IAP iap)
	{
		m_Iap = iap;
	}
	
	/**
	 * This constructor leaves m_Iap null, so its Setup call only stores the activity.
	 */
	public SelrorioDistributorFactory(SDLActivity Activity_, LifeCycle LifeCycleInstance, PromoManager PromoManagerInstance)
	{
		Setup(Activity_, LifeCycleInstance, PromoManagerInstance);
	}
	@Override
	public void Setup(SDLActivity Activity_, LifeCycle LifeCycleInstance, PromoManager PromoManagerInstance)
	{
		// A null activity leaves the factory untouched and adds no listener.
		if (Activity_ == null)
			return;
		mActivity = Activity_;
		
		if (m_Iap != null)
		{
			LifeCycleInstance.AddListener(m_Iap);
			SDLActivity.SetIAP(m_Iap);
		}
	}
	
};
