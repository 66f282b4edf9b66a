package com.selrorio.engine;

/**
 * Created by SDLActivity and handed to each factory's Setup; it holds nothing yet.
 */
public class PromoManager
{
}
