/*
 * Holds realname, score and rank as text, so numeric ordering needs parsing first.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ScoreRanking implements Serializable{
	private static final long serialVersionUID =1L;
	public String realname;
	public String score;
	public String rank;

}
