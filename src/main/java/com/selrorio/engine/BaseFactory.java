/*
 * Base factory whose Setup takes the activity, lifecycle and promo manager and does nothing here.
 */
package com.selrorio.engine;

public class BaseFactory
{
	public void Setup(SDLActivity Activity_, LifeCycle LifeCycleInstance, PromoManager PromoManagerInstance)
	{
	}
}
