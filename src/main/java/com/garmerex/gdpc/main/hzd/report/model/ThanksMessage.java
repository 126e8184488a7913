/*
 * Content for the thank-you screen: a title, a body and a drawable id. Lombok generates accessors,
 * equality, and no-argument and all-field constructors.
 */
package com.garmerex.gdpc.main.hzd.report.model;

import com.garmerex.alerts.model.base.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThanksMessage extends Model {
    protected String title;
    protected String body;
    protected int imageResource; // ID relating to a drawable
}
