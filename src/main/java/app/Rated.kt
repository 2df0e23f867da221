/*
 * A marker type that adds nothing to Ratings.Ratable.
 */
package app

interface Rated : Ratings.Ratable
