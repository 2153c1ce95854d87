const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const { JSDOM } = require('jsdom');

// The app joins the template's lines with no line breaks (ChartSettingsActivity.getTemplate).
const template = fs.readFileSync(`${__dirname}/../../main/assets/template.html`, 'utf8').split('\n').join('');
const NAMES = { 'rgb(255, 0, 0)': 'R', 'rgb(0, 255, 0)': 'G', 'rgb(0, 0, 255)': 'B',
  'rgb(255, 255, 0)': 'Y', 'rgb(255, 255, 255)': 'W', 'rgb(0, 0, 0)': 'K' };
const td = (c) => `<td  style='background-color: ${c}' >  </td>`;
// Two rows of three cells as TiledImageMatrix writes them; reworkImage numbers rows with <td>.
const chart = (tag) => '<tr><th> 0</th><th> 1</th><th> 2</th><th> 3</th></tr>'
  + `<tr><${tag}> 1</${tag}>${td('#ff0000')}${td('#00ff00')}${td('#0000ff')}</tr>`
  + `<tr><${tag}> 2</${tag}>${td('#ffff00')}${td('#ffffff')}${td('#000000')}</tr>`;

function page(tag, android) {
  const html = template.replace('$chart', chart(tag)).replace('$width', '6px').replace('$height', '8px');
  const { window } = new JSDOM(html, { runScripts: 'dangerously', beforeParse(w) { w.android = android; } });
  window.cellSelect();
  window.cellSelect();
  return window;
}

// Header and row numbers as text, colour cells as letters.
const grid = (window) => Array.from(window.document.getElementById('chart').rows, (row) => Array.from(row.cells,
  (c) => (c.cellIndex === 0 || c.tagName === 'TH' ? c.textContent.trim() : NAMES[c.style.backgroundColor])).join(' '));
const ORIGINAL = ['0 1 2 3', '1 R G B', '2 Y W K'];
const cell = (window, row, column) => window.document.getElementById('chart').rows[row].cells[column];

test('a tap paints a colour cell with the chosen colour, once per tap', () => {
  let asked = 0;
  let chosen = null;
  const window = page('td', { showToast: () => { asked += 1; return chosen; } });
  cell(window, 1, 1).click();
  assert.deepStrictEqual(grid(window), ORIGINAL);
  chosen = '#0000ff';
  cell(window, 1, 1).click();
  cell(window, 2, 0).click();
  assert.deepStrictEqual(grid(window), ['0 1 2 3', '1 B G B', '2 Y W K']);
  assert.strictEqual(asked, 2);
});

test('columns and rows are added white and paintable, and removed down to one', () => {
  const window = page('th', { showToast: () => '#000000' });
  window.addColumn();
  window.addRow();
  assert.deepStrictEqual(grid(window), ['0 1 2 3 4', '1 R G B W', '2 Y W K W', '3 W W W W']);
  cell(window, 3, 4).click();
  assert.strictEqual(grid(window)[3], '3 W W W K');
  for (let i = 0; i < 5; i += 1) {
    window.deleteColumn();
    window.deleteRow();
  }
  assert.deepStrictEqual(grid(window), ['0 1', '1 R']);
});

test('rotation turns the colours a quarter and renumbers; revert restores the loaded chart', () => {
  for (const tag of ['th', 'td']) {
    const window = page(tag, { showToast: () => '#ffffff' });
    window.rotateChart(true);
    assert.deepStrictEqual(grid(window), ['0 1 2', '1 Y R', '2 W G', '3 K B']);
    assert.strictEqual(cell(window, 1, 0).tagName, tag.toUpperCase());
    window.revert();
    window.rotateChart(false);
    assert.deepStrictEqual(grid(window), ['0 1 2', '1 B K', '2 G W', '3 R Y']);
    window.revert();
    assert.deepStrictEqual(grid(window), ORIGINAL);
    cell(window, 1, 1).click();
    assert.strictEqual(grid(window)[1], '1 W G B');
  }
});
