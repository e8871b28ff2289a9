package com.example.csoulution;

/** A vendor's vehicle with its driver, as listed by the server. */
public class Vehiclelist {
    private String vehiclenumber;
    private int driverrid;
    private String drivername;
    private String drivermobile;

    public String getVehiclenumber() {
        return vehiclenumber;
    }

    public int getDriverrid() {
        return driverrid;
    }

    public String getDrivername() {
        return drivername;
    }

    public String getDrivermobile() {
        return drivermobile;
    }
}
