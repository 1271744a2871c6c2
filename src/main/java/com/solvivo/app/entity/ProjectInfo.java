/*
 * Serializable holder for a project's newcode_, projname_ and titlepic_ strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class ProjectInfo implements Serializable {

	public String newcode_;
	public String projname_;
	public String titlepic_;
}
