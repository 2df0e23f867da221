/*
 * Declares the projects list fragment, adding nothing to its base class.
 */
package com.dradenia.locus.gis.gui.projects

class ListOfProjectsFragment : ListOfProjectsFragmentBase()
