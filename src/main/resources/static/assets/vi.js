/* Shared page script: every element with data-src shows the rows that its JSON endpoint returns. */
function viRows(data) {
    if (data && data.data !== undefined && data.code !== undefined) data = data.data;
    if (data && Array.isArray(data.list)) data = data.list;
    if (data == null) return [];
    return Array.isArray(data) ? data : [data];
}

function viLoad(el) {
    const src = el.dataset.src.includes('pageNumber=') ? el.dataset.src
        : el.dataset.src + (el.dataset.src.includes('?') ? '&' : '?') + 'pageNumber=1&pageSize=10';
    fetch(src, {credentials: 'same-origin'}).then(r => r.json()).then(json => {
        const rows = viRows(json);
        const cols = [...new Set(rows.flatMap(r => typeof r === 'object' ? Object.keys(r) : ['value']))];
        el.innerHTML = '<tr>' + cols.map(c => '<th>' + c + '</th>').join('') + '</tr>' + rows.map(r =>
            '<tr>' + cols.map(c => '<td>' + (typeof r === 'object' ? (r[c] ?? '') : r) + '</td>').join('') + '</tr>').join('');
        if (json.code) el.insertAdjacentHTML('beforebegin', '<p class="error">' + json.msg + '</p>');
    });
}

document.addEventListener('DOMContentLoaded', () => document.querySelectorAll('[data-src]').forEach(viLoad));
