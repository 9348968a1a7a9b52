/*
 * Plain bean of four fields whose toString hands itself to Gson, so the JSON keys are exactly
 * rule, step, end and digits.
 */
package serializer;

import com.google.gson.Gson;

/**
 * Serial-number settings of a barcode or text element (rule, step, end value, digits). toString()
 * is its JSON, saved as "serializa" in a label.
 */
public class LabelSerializer {

    private String rule;
    private int step;
    private int end;
    private int digits;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    @Override
    public String toString() {
        // A rule that is still null is left out, as Gson skips null fields by default.
        return new Gson().toJson(this);
    }
}
