/*
 * Tallies what an import run brought in and turns the counts into a plain string, a marked-up text
 * block or an HTML table. The add methods are called per item; geocaches, waypoints and generic
 * points all raise the shared points count, while tracks are counted apart. Each append helper
 * writes its section only when its count is positive and returns whether it wrote, and that flag
 * decides the separator before the tracks section.
 */
package o;

import app.CustomSnackbar;

public class ImportSummary {
   private int duplicates;
   private long endTime;
   private int geocaches;
   private int overwritten;
   /**
    * Total of all point-like items; for example two addGeocache calls, one addWaypoint and one
    * addPoint give points 4, geocaches 2, waypoints 1.
    */
   private int points = 0;
   private int skipped;
   private long startTime;
   private int tracks = 0;
   private int waypoints;

   ImportSummary() {
   }

   /**
    * Writes e.g. "3 " plus the localized points word; with no points nothing is written, and false
    * tells the caller to skip the newline before tracks.
    */
   private boolean appendPoints(StringBuilder builder) {
      if(this.points > 0) {
         builder.append(this.points).append(" ").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.points));
         return true;
      } else {
         return false;
      }
   }

   private boolean appendPointsHtml(StringBuilder builder, String label) {
      if(this.points > 0) {
         // Sections are marked "** title **" with "<br />" breaks, so the result is meant for an
         // HTML parser such as fromHtml; label names the count line, giving "label: 5".
         builder.append("** ").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.points)).append(" **").append("<br />").append(label).append(": ").append(this.points);
         if(this.overwritten > 0) {
            builder.append("<br />").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.overwritten)).append(": ").append(this.overwritten);
         }

         if(this.skipped > 0) {
            builder.append("<br />").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.skipped)).append(": ").append(this.skipped);
         }

         // The details block lists geocaches and waypoints together and appears only when at least
         // one geocache came in, so waypoints alone are not broken out.
         if(this.geocaches > 0) {
            builder.append("<br /><br />** ").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.details)).append(" **").append("<br />").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.geocache)).append(": ").append(this.geocaches).append("<br />").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.waypoints)).append(": ").append(this.waypoints);
         }

         return true;
      } else {
         return false;
      }
   }

   private boolean appendPointsTable(HtmlTableGenerator table, String label) {
      if(this.points > 0) {
         table.heading(ResourceUtils.getString(com.dradenia.locus.core.R.string.points));
         table.addRule();
         table.addRow(label, String.valueOf(this.points));
         if(this.overwritten > 0) {
            table.addRow(ResourceUtils.getString(com.dradenia.locus.core.R.string.overwritten), String.valueOf(this.overwritten));
         }

         if(this.skipped > 0) {
            table.addRow(ResourceUtils.getString(com.dradenia.locus.core.R.string.skipped), String.valueOf(this.skipped));
         }

         // Closes the points table and opens a second two-column one with its own heading color
         // for the details; the endTable below then closes whichever table is still open.
         if(this.geocaches > 0) {
            table.endTable();
            table.twoColumns();
            table.heading(ResourceUtils.getString(com.dradenia.locus.core.R.string.details), "#676767");
            table.addRule();
            table.addRow(ResourceUtils.getString(com.dradenia.locus.core.R.string.geocache), String.valueOf(this.geocaches));
            table.addRow(ResourceUtils.getString(com.dradenia.locus.core.R.string.waypoints), String.valueOf(this.waypoints));
         }

         table.endTable();
         return true;
      } else {
         return false;
      }
   }

   /**
    * addNewLine is true only when points were written first, giving e.g. "3 points\n2 tracks", or
    * just "2 tracks" with no leading newline.
    */
   private boolean appendTrackCount(StringBuilder builder, boolean addNewLine) {
      if(this.tracks > 0) {
         if(addNewLine) {
            builder.append("\n");
         }

         builder.append(this.tracks).append(" ").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.tracks));
         return true;
      } else {
         return false;
      }
   }

   private boolean appendTracksHtml(StringBuilder builder, String label, boolean addSpacing) {
      if(this.tracks > 0) {
         // Adds a blank line only when a points section precedes the tracks section.
         if(addSpacing) {
            builder.append("<br /><br />");
         }

         builder.append("** ").append(ResourceUtils.getString(com.dradenia.locus.core.R.string.tracks)).append(" **").append("<br />").append(label).append(": ").append(this.tracks);
         return true;
      } else {
         return false;
      }
   }

   private boolean appendTracksTable(HtmlTableGenerator table, String label) {
      if(this.tracks > 0) {
         table.twoColumns();
         table.heading(ResourceUtils.getString(com.dradenia.locus.core.R.string.tracks));
         table.addRule();
         table.addRow(label, String.valueOf(this.tracks));
         table.endTable();
         return true;
      } else {
         return false;
      }
   }

   private void incrementPoints() {
      ++this.points;
   }

   void addGeocache() {
      this.incrementPoints();
      ++this.geocaches;
   }

   void addPoint() {
      this.incrementPoints();
   }

   void addTrack() {
      ++this.tracks;
   }

   void addWaypoint() {
      this.incrementPoints();
      ++this.waypoints;
   }

   public void addDuplicate() {
      ++this.duplicates;
   }

   public void addOverwritten() {
      ++this.overwritten;
   }

   public void addSkipped() {
      ++this.skipped;
   }

   /**
    * Other display modes and imports with no points or tracks show nothing; overwritten, skipped
    * or duplicate counts alone do not count as items.
    */
   public void addSummary(ImportContent.DisplayType mode) {
      if(this.hasAnyItems()) {
         if(mode == ImportContent.DisplayType.SIMPLE) {
            CustomSnackbar.Notify.Params toast = new CustomSnackbar.Notify.Params(CustomSnackbar.Notify.Style.TOP_BG_COLOR, CustomSnackbar.Notify.Duration.LONG);
            toast.setText(HtmlUtils.INSTANCE.fromHtml(this.format(false, ResourceUtils.getString(com.dradenia.locus.core.R.string.imported))));
            toast.setIconRes(com.dradenia.locus.core.R.drawable.ic_info);
            toast.show();
         }

      }
   }

   boolean hasAnyItems() {
      return this.points > 0 || this.tracks > 0;
   }

   public void markEnd() {
      this.endTime = System.currentTimeMillis();
   }

   public void markStart() {
      this.startTime = System.currentTimeMillis();
   }

   public CharSequence toPlainText() {
      StringBuilder builder = new StringBuilder();
      boolean hasPoints = this.appendPoints(builder);
      this.appendTrackCount(builder, hasPoints);
      return builder;
   }

   /**
    * Both forms use the same label for the points and tracks count rows; table output can hold up
    * to three tables, text output is one string.
    */
   public String format(boolean asTable, String label) {
      if(asTable) {
         HtmlTableGenerator table = new HtmlTableGenerator();
         this.appendPointsTable(table, label);
         this.appendTracksTable(table, label);
         return table.build();
      } else {
         StringBuilder builder = new StringBuilder();
         boolean hasPoints = this.appendPointsHtml(builder, label);
         this.appendTracksHtml(builder, label, hasPoints);
         return builder.toString();
      }
   }

   public int getPointCount() {
      return this.points;
   }

   public int getTrackCount() {
      return this.tracks;
   }
}
