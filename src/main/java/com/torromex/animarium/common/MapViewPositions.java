package com.torromex.animarium.common;

/**
 * Для хранении позиции (x,y) интерактивный кнопок mapview
 */
public class MapViewPositions {

    //Для VK социалки
    public Pair<Float, Float> vkActivate = null;
    /**
     * VK positions default to null and stay null unless the loaded JSON provides them; the other
     * pairs hold x then y.
     */
    public Pair<Float, Float> vkDiactivate = null;

    public Pair<Float, Float> lucky;
    public Pair<Float, Float> bandit;
    public Pair<Float, Float> bears;
    public Pair<Float, Float> track;
    public Pair<Float, Float> music;

    //Для кнопок в рубине
    public Pair<Float, Float> rubySleep;
    public Pair<Float, Float> rubySleepLabel;
    public Pair<Float, Float> rubySleepShift;
    public Pair<Float, Float> rubyActive;
    public Pair<Float, Float> rubyActiveShift;
    public Pair<Float, Float> rubyTimer;


}
