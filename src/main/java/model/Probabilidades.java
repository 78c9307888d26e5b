/*
 * Holds two percentages and two messages, one pair per side (A and B). The setters store any int
 * as given, and the empty constructor leaves both percents at 0 and both messages null.
 */
package model;


/** Probabilidades (plain bean). */
public class Probabilidades {
    private int teamAPercent;
    private int teamBPercent;
    private String teamAMessage;
    private String teamBMessage;

    public Probabilidades() {
    }

    public int getTeamAPercent() {
        return teamAPercent;
    }

    public void setTeamAPercent(int teamAPercent) {
        this.teamAPercent = teamAPercent;
    }

    public int getTeamBPercent() {
        return teamBPercent;
    }

    public void setTeamBPercent(int teamBPercent) {
        this.teamBPercent = teamBPercent;
    }

    public String getTeamAMessage() {
        return teamAMessage;
    }

    public void setTeamAMessage(String teamAMessage) {
        this.teamAMessage = teamAMessage;
    }

    public String getTeamBMessage() {
        return teamBMessage;
    }

    public void setTeamBMessage(String teamBMessage) {
        this.teamBMessage = teamBMessage;
    }
}
