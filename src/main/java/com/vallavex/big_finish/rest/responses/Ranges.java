package com.vallavex.big_finish.rest.responses;

import com.vallavex.big_finish.model.Range;

import java.util.List;

/**
 * Class representing the ranges API response.
 */
public class Ranges {
  /**
   * Holds the list of ranges from the ranges endpoint.
   */
  public List<Range> values;
}
