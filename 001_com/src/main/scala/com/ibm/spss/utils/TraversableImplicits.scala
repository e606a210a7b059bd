package com.ibm.spss.utils

import com.qualara.analyticframework.api.Traversable

import scala.language.implicitConversions

/**
  * Implicit converters
  */
object TraversableImplicits {

  /**
   * Provides a conversion from Analytic Framework Traversable to a scala (Iterator)
   * <br><br>
   * <b>Sample Usage:</b>
   * <br><br>
   * For Example, with a <code>Traversable[Int] myTraversable</code>:
   * <br><br>
   * <code>import TraversableImplicits._ //import the implicit conversion</code><br>
   * <code>myTraversable.toIterator().map(_ * 2) //myTraversable now has scala Iterator methods</code>
   * <br><br>
   */
  implicit class TraversableImplicitsClass[T](traversable: Traversable[T]) {

    /**
      * Converts an [[com.qualara.analyticframework.api.Traversable]] to scala iterator
      * @param f A function to execute once all records from Traversable have been exhausted
      * @return A scala Iterator
      */
    def toIterator(f: () => Unit = {() => ()}): Iterator[T] = {
      new Iterator[T] {

        /**
          * Checks to see if the traversable has another record
          * @return True if more records, false if no more records
          */
        override def hasNext: Boolean = {

          // The fetched record is cached, so repeated hasNext calls consume only one record.
          if (!hasRecord){
            hasRecord = fetchNext()
          }

          // Runs again on every later hasNext once the source is empty, so f can be called more
          // than once.
          if (!hasRecord){
            f()
          }

          hasRecord

        }

        /**
          * Returns the current record
          * @return The current record
          */
        override def next(): T = {

          // Lets next work without a prior hasNext; if the source is empty, item is None and
          // item.get throws NoSuchElementException.
          if (!hasRecord){
            fetchNext()
          }

          // Marks the record as consumed so the next hasNext fetches a new one.
          hasRecord = false
          item.get

        }

        /**
          * Fetches the next record and stores it
          * @return True if more records, false if no more records
          */
        private def fetchNext(): Boolean = {

          if (traversable.hasNext){
            item = Some(traversable.next())
            true
          }
          else {
            item = None
            false
          }

        }

        @volatile private var hasRecord: Boolean = false

        private var item: Option[T] = None

      }
    }
  }
}
