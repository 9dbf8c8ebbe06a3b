/*
 * Holds one reminder: id, time text, a weekday bit mask and an enabled flag.
 */
package com.altevan.fitness.homeworkout.model;

public class Reminder {
    public int id;
    public String time;
    public int days;
    public int enabled;
}
