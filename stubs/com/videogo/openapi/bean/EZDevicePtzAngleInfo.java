// Stand-in for the EZVIZ Open SDK's EZDevicePtzAngleInfo (com.videogo.openapi.bean), a device/cloud
// SDK that isn't served: a camera's pan-tilt angles and their limits, in degrees.
package com.videogo.openapi.bean;

public class EZDevicePtzAngleInfo {
    private final int horEndAng, verEndAng;
    private int horCurAng, verCurAng;

    private EZDevicePtzAngleInfo(int horEndAng, int verEndAng) {
        this.horEndAng = horEndAng;
        this.verEndAng = verEndAng;
    }

    /** Angles from 0 to the given limits, starting at 0. */
    public static EZDevicePtzAngleInfo range(int horEndAng, int verEndAng) {
        return new EZDevicePtzAngleInfo(horEndAng, verEndAng);
    }

    /** Turns by the given degrees, stopping at the limits. */
    public synchronized void turn(int horDegrees, int verDegrees) {
        horCurAng = Math.max(0, Math.min(horEndAng, horCurAng + horDegrees));
        verCurAng = Math.max(0, Math.min(verEndAng, verCurAng + verDegrees));
    }

    public synchronized EZDevicePtzAngleInfo copy() {
        EZDevicePtzAngleInfo c = new EZDevicePtzAngleInfo(horEndAng, verEndAng);
        c.horCurAng = horCurAng;
        c.verCurAng = verCurAng;
        return c;
    }

    public int getHorStartAng() { return 0; }
    public int getHorEndAng() { return horEndAng; }
    public int getHorCurAng() { return horCurAng; }
    public int getVerStartAng() { return 0; }
    public int getVerEndAng() { return verEndAng; }
    public int getVerCurAng() { return verCurAng; }
}
