package net.torromex.smartclass.teacher.view.seekbar;

/**
 * Settings of a SignSeekBar, taken from getConfigBuilder() and applied with setConfigBuilder().
 */
public class SignConfigBuilder {
    float min;
    float max;
    float progress;
    int sectionCount;
    boolean floatType;
    String unit;

    SignConfigBuilder(SignSeekBar bar) {
        min = bar.mMin;
        max = bar.mMax;
        progress = bar.mProgress;
        sectionCount = bar.mSectionCount;
        floatType = bar.mFloatType;
        unit = bar.mUnit;
    }

    /**
     * false shows and reports whole numbers only.
     */
    public SignConfigBuilder floatType(boolean floatType) {
        this.floatType = floatType;
        return this;
    }

    public SignConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public SignConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public SignConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    /**
     * Number of equal steps between min and max that a dragged thumb snaps to; 0 moves freely.
     */
    public SignConfigBuilder sectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    /**
     * Text shown after the value in the sign.
     */
    public SignConfigBuilder setUnit(String unit) {
        this.unit = unit;
        return this;
    }
}
