package com.baidu.sw.eagleeyes;

/**
 * One recognized command as handed to a Notifyer: the instruction (an ActionCmdType value such as
 * 5 for left) and the hand position it was recognized at.
 */
public class AnalyzeResult {
    private int instruction;
    private double x;
    private double y;

    public int getInstruction() {
        return instruction;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
